package app.ui;

import android.app.Activity;

/**
 * Stand-in for the maker's activity hooks framework, whose behaviour nothing in this project shows:
 * install does nothing.
 */
public class ActivityHooks {
	public static void install(Activity activity) {
	}
}
