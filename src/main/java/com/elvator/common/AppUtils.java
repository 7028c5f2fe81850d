/*
 * Static helpers for reading another package's version code or version name through
 * PackageManager, forwarding sound effects to the speech service via SpeechManager, and copying
 * text to the clipboard. copyToClipboard picks one of two paths. It sends the text to the
 * companion input-method package as a service command when that package can take it. Otherwise it
 * appends the text to the clipboard content itself. EffectType carries the numeric id that
 * SpeechManager sends across the service boundary.
 */
package com.elvator.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;

public class AppUtils {
    /**
     * Each constant's id is the number SpeechManager passes to the service in sendEffect and
     * sendTouchEvent; ids run from 0 to 39 in declaration order, but callers read the explicit id
     * field rather than ordinal().
     */
    public enum EffectType {
        EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL(0),
        EFFECT_TYPE_CLICK_OR_DOUBLE_CLICK(1),
        EFFECT_TYPE_LAST_5_AND_1_MIN(2),
        EFFECT_TYPE_LINE_SWITCH(3),
        EFFECT_TYPE_NAV_DOWN(4),
        EFFECT_TYPE_NAV_LEFT(5),
        EFFECT_TYPE_NAV_RIGHT(6),
        EFFECT_TYPE_NAV_UP(7),
        EFFECT_TYPE_ON_INTERVAL_TIME(8),
        EFFECT_TYPE_ON_TIME(9),
        EFFECT_TYPE_PAGE_SWITCH(10),
        EFFECT_TYPE_REACH_HEADER_OR_END(11),
        EFFECT_TYPE_SPEAK_PROMPT(12),
        EFFECT_TYPE_TB_CHIME_DOWN(13),
        EFFECT_TYPE_TB_CHIME_UP(14),
        EFFECT_TYPE_TB_COMPLETE(15),
        EFFECT_TYPE_TB_GESTURE_BEGIN(16),
        EFFECT_TYPE_TB_GESTURE_END(17),
        EFFECT_TYPE_TB_NOTIFICATION_STATE_CHANGED(18),
        EFFECT_TYPE_TB_READY(19),
        EFFECT_TYPE_TB_VIEW_CLICKED(20),
        EFFECT_TYPE_TB_VIEW_FOCUSED(21),
        EFFECT_TYPE_TB_VIEW_HOVER_ENTER(22),
        EFFECT_TYPE_TB_VIEW_ENTER_ACTIONABLE(23),
        EFFECT_TYPE_TB_VIEW_SCROLLED_TONE(24),
        EFFECT_TYPE_TB_VIEW_TEXT_CHANGED(25),
        EFFECT_TYPE_QQ_GLOBAL(26),
        EFFECT_TYPE_QQ_MSG(27),
        EFFECT_TYPE_QQ_SYSTEM(28),
        EFFECT_TYPE_ERROR(29),
        EFFECT_TYPE_LOCK(30),
        EFFECT_TYPE_UNLOCK(31),
        EFFECT_TYPE_SCROLL_TO_BORDER_SELECTION(32),
        EFFECT_TYPE_INPUT(33),
        EFFECT_SHOW_MENU(34),
        EFFECT_REACH_END(35),
        EFFECT_REACH_HEADER(36),
        EFFECT_CHARGING_COMPLETED(37),
        EFFECT_CHARGING_STARTS(38),
        EFFECT_KEYBOARD(39);

        public int id;

        EffectType(int id) {
            this.id = id;
        }
    }

    /**
     * Returns 0 when the package is not installed or the lookup throws, so a 0 result also means
     * the version could not be read; GET_SIGNATURES only adds signature data, which is not read
     * here.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void playEffect(EffectType type) {
        playEffect(type, true);
    }

    /**
     * playSound is sent to the service as the enabled flag for that effect id; when the service is
     * not bound, SpeechManager only starts a rebind and this effect is not delivered.
     */
    public static void playEffect(EffectType type, boolean playSound) {
        SpeechManager.getInstance().sendEffect(type, playSound);
    }

    public static void doNothing(Context context) {}

    /**
     * Same lookup as getAppVersionCode, but a failed lookup yields null instead of 0.
     */
    public static String getAppVersionName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void copyToClipboard(String text, Context context) {
        // Null or empty text is ignored before either path runs.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The service path needs all four conditions: Android 10 (Q) or newer, a caller that is
        // not the input-method package itself, a default input method accepted by
        // isInputMethodEnabled, and that package's version code above 3222. A missing package
        // reads as version 0 and falls to the local path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !TextUtils.equals(context.getPackageName(), "com.elvator.inputmethod") &&
                isInputMethodEnabled(context) &&
                getAppVersionCode(context, "com.elvator.inputmethod") > 3222) {
            // The COPY_WITH_APPEND command and the text travel as extras of an explicit intent
            // aimed at that package's service.
            Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp");
            intent.putExtra("InputServiceCmd", "COPY_WITH_APPEND");
            intent.putExtra("content", text);
            intent.setPackage("com.elvator.inputmethod");
            context.startService(intent);
        } else {
            // Local path: the existing clipboard text is kept and the new text is appended after a
            // newline. For example, old "a" plus new "b" gives "a\nb", while an empty clipboard
            // just receives "b".
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                CharSequence old = clipboard.getText();
                if (!TextUtils.isEmpty(old)) {
                    text = old + "\n" + text;
                }
                clipboard.setText(text);
            }
        }
    }
    
    public static boolean isInputMethodEnabled(Context context) {
		// DEFAULT_INPUT_METHOD holds the current input method's component string, so a substring
		// match on either package name counts; a null setting returns false.
		String currentIme = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		if (currentIme != null) {
			if (currentIme.contains("com.elvator.inputmethod") || currentIme.contains("com.elvator.phoneapp")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

    /**
     * Replaces the clipboard content outright, with no appending and no empty-text check, unlike
     * copyToClipboard.
     */
    public static void setClipboardText(String text, Context context) {
        final ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }
}
