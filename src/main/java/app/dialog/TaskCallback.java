/*
 * onTaskRun runs off the UI thread, and a return of 200 means success. The other methods control
 * toasts and react to a cancel.
 */
package app.dialog;

import app.base.util.host.DialogHost;

public abstract interface TaskCallback extends DialogHost {
    public abstract Integer onTaskRun(TaskProgressDialog dialog);
    public abstract boolean shouldSkipSuccessToast();
    public abstract boolean onTaskFailed(int code);
    public abstract void onCancelled();
}
