/*
 * Default TaskCallback: failures return false, so the dialog announces them, and a cancellation
 * speaks a cancel word.
 */
package app.dialog;

import app.util.SpeechUtils;

public abstract class DefaultTaskCallback implements TaskCallback {
    @Override
    public boolean onTaskFailed(int code) {
        return false;
    }

    @Override
    public void onCancelled() {
        SpeechUtils.speak("取消");
    }
}
