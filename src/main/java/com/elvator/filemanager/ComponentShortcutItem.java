/*
 * A list entry for a launchable component: the given label serves as both its displayed and spoken
 * text, the given icon as its icon, and the package and class names are kept so getComponentName
 * can build a ComponentName on each call.
 */
package com.elvator.filemanager;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import com.elvator.common.CommonListItem;

public class ComponentShortcutItem extends CommonListItem
{
	String packageName;
	String className;
	String label;
	Drawable icon;
	
	public ComponentShortcutItem(String label, Drawable icon, String packageName, String className) {
		this.label = label;
		this.icon = icon;
		this.packageName = packageName;
		this.className = className;
	}
	
	public ComponentName getComponentName() {
		return new ComponentName(packageName, className);
	}
	
	public String getClassName() {
		return className;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	@Override
	protected Drawable getIcon() {
		return icon;
	}

	@Override
	protected String getItem() {
		return label;
	}

	@Override
	protected String getSpeakString() {
		return label;
	}
}
