/*
 * Sends debug text to the Android log under one tag, prefixed with the caller's file, method and
 * line, but only while the public enabled flag is true.
 */
package app.util;

import android.annotation.SuppressLint;
import android.util.Log;

public class DebugLog {
    private static String logTag = "DMRC";
    public static boolean enabled = false;

    @SuppressLint("DefaultLocale")
    private static String formatMessage(StackTraceElement[] stackTrace, String message) {
        // Frame 1 is the caller of debug, because frame 0 is debug itself, where the Throwable is
        // built.
        return String.format("[%s]/[%s]:[%d] : %s", stackTrace[1].getFileName(), stackTrace[1].getMethodName(),
                stackTrace[1].getLineNumber(), message);
    }

    public static void debug(String message) {
        if (!isEnabled()) return;
        Log.d(logTag, formatMessage(new Throwable().getStackTrace(), message));
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
