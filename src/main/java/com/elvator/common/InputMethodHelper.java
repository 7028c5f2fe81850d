/*
 * Shows the soft keyboard for an EditText after a 200 ms delay, but only when the current default
 * input method does not match either of the two package strings checked in isElvatorImeActive. The
 * delayed work runs through one static Handler.
 */
package com.elvator.common;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘切换
 */
public class InputMethodHelper {

	/**
	 * new Handler() binds to the Looper of the thread that first initialises this class, so that
	 * thread needs a Looper, and the posted runnables run there.
	 */
	private static final Handler handler = new Handler();

	public static void showKeyboard(final EditText editText) {
		final Context context = editText.getContext();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Focus is requested before the input method check, so the field gains focus even
				// when the keyboard is not shown.
				if (!editText.hasFocus()) {
					editText.requestFocus();
				}
				if (!isElvatorImeActive(context)) {
					SpeechManager.getInstance().speakWithCallback(1, null);
					if (!editText.hasFocus())
						editText.requestFocus();
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
				}
			}
		}, 200);
	}

	public static boolean isElvatorImeActive(Context context) {
		String currentIme = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		// Matching is by substring, so any input method id containing either string counts. A
		// missing setting returns false, so the keyboard is then shown.
		return currentIme != null && (currentIme.contains("com.elvator.inputmethod") || currentIme.contains("com.elvator.phoneapp"));
	}
}
