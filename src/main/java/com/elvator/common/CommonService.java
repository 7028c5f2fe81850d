/*
 * Base for the app's services: after the framework's own onCreate, each instance passes itself to
 * ActivityHooks.attach.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Service;

import support.app.hooks.ActivityHooks;

@SuppressLint("NewApi")
public abstract class CommonService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();

		ActivityHooks.attach(this);
	}

}
