/*
 * Progress dialog that runs a TaskCallback on an AsyncTask and reports the outcome by speech and
 * toast. executeTask starts the runner, then shows the dialog and speaks the task message.
 * Progress passed to updateProgress is posted to the handler, which refreshes the message text. On
 * completion, 200 counts as success; any other value goes to onTaskFailed, and the dialog is then
 * dismissed on the UI thread. A cancel sets a flag so the result is not reported, cancels the task
 * and notifies the callback.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.util.SpeechUtils;
import app.base.util.host.DialogHost;
import com.elvator.common.CursorModeConfig;
import com.elvator.common.SpeechManager;

import java.util.concurrent.Executors;

public class TaskProgressDialog extends ProgressDialog implements DialogHost,
		DialogInterface.OnCancelListener {

	public class TaskRunner extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... strings) {
			if (callback != null)
				return callback.onTaskRun(TaskProgressDialog.this);
			// Without a callback the result is -1, and onPostExecute only dismisses the dialog.
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// After a cancel, nothing is reported. Dialog.cancel has already dismissed the dialog.
			if(cancelled) return;
			if (callback != null) {
				String s;
				if (result == 200) {
					if (!callback.shouldSkipSuccessToast()) {
						s = message + "成功";
						SpeechUtils.speak(s);
						CursorModeConfig.showToast(activity, s);
					}
				} else {
					// A callback that returns true has handled the failure itself. A return of
					// false gets the default spoken failure and toast.
					if (!callback.onTaskFailed(result)) {
						s = message + "失败";
						SpeechUtils.speak(s);
						CursorModeConfig.showToast(activity, s);
					}
				}
			}
			dismissSafely();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// AsyncTask delivers progress on the UI thread; a null first value is ignored.
			if (values[0] != null) {
				updateProgress(values[0]);
			}
		}
	}

	final Activity activity;

	private int progress = 0;

	/**
	 * The handler is bound to the looper of the thread that builds the dialog, so updateRunnable
	 * runs there.
	 */
	private Handler handler = new Handler();

	/**
	 * Set by onCancel and read by onPostExecute to skip reporting.
	 */
	boolean cancelled = false;

    /**
     * Example: with progress 40, the message shows the task with ",进度:40%" appended. With progress
     * 0 or less, only the task name appears.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (message != null) {
                if (progress > 0) {
                    setMessage("正在" + message + ",进度:" + progress + "%");
                } else {
                    setMessage("正在" + message);
                }
            }
        }
    };


	private TaskRunner task;
	protected String message;
	private TaskCallback callback;

	public TaskProgressDialog(Activity activity, String title, String message) {
		super(activity);
		this.activity = activity;
		this.message = message;
		setTitle(title);
		setMessage(message);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setOnCancelListener(this);
	}

	private void speakStatus() {
		if (this.message != null) {
			if (this.progress > 0) {
				SpeechManager.getInstance().speak("正在" + message + ",进度:" + progress +  "%");
			} else {
				SpeechManager.getInstance().speak("正在" + message );
			}
		}
	}

	public static void runTask(Activity activity, String title, String message, TaskCallback callback) {
        TaskProgressDialog dialog = new TaskProgressDialog(activity, title, message);
		dialog.executeTask("", callback);
	}
	
	public void executeTask(String s, TaskCallback callback) {
		task = new TaskRunner();
		this.callback = callback;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each call uses a new cached thread pool, so tasks are not queued behind the default
            // serial executor.
            task.executeOnExecutor(Executors.newCachedThreadPool(), s);
        } else {
            task.execute(s);
        }
		show();
		SpeechUtils.speakIfEnabled("正在" + message);
	}
	
	/**
	 * Can be called from the task thread: the value is stored there, and setMessage then runs on
	 * the handler's thread.
	 */
	public void updateProgress(int progress) {
        this.progress = progress;
        handler.post(updateRunnable);
	}

	/**
	 * Dismisses on the UI thread whatever thread calls this. An exception from dismiss is printed
	 * instead of thrown.
	 */
	public void dismissSafely() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                try {
                    TaskProgressDialog.this.dismiss();
                } catch(Exception e) {
                    e.printStackTrace();
                }
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		speakStatus();
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// The flag is set before cancelling, so a result that arrives afterwards is not announced.
		cancelled = true;
		if (task != null) {
			if (!task.isCancelled())
				task.cancel(true);
		}
		if (callback != null) {
			callback.onCancelled();
		}
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        speakStatus();
        return super.onKeyUp(keyCode, event);
    }

}
