package app.stats.page;

import android.app.Activity;

/**
 * Stand-in for the maker's page analytics, whose behaviour nothing in this project shows:
 * the calls record nothing.
 */
public class PageStats {
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
