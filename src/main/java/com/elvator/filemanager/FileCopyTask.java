/*
 * Copies one file into a hidden folder under external storage while a progress dialog runs, then
 * passes the copy to a callback. start builds the task and runs worker through executeTask.
 * onTaskRun copies in 1 KB chunks, reports a percentage after each chunk, and returns 200 or -1.
 * The callback receives the target File when the dialog calls shouldSkipSuccessToast, which
 * returns true.
 */
package com.elvator.filemanager;

import android.app.Activity;
import android.os.Environment;

import app.dialog.DefaultTaskCallback;
import app.dialog.TaskCallback;
import app.dialog.TaskProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopyTask extends TaskProgressDialog {

	public interface CopyCallback {
		void onCopied(File target);
	}

	private final File source;

	private final File target;

	private final CopyCallback callback;

	private final TaskCallback worker = new DefaultTaskCallback() {

		@Override
		public Integer onTaskRun(TaskProgressDialog dialog) {
			int status = -1;
			FileInputStream is = null;
			FileOutputStream os = null;
			try {
				is = new FileInputStream(source);
				// An existing parent folder is handed to deleteFileOrDir first, then mkdirs
				// recreates the path so FileOutputStream can open the target.
				File parentFile = target.getParentFile();
				if (parentFile.exists()) {
					FileOperations.deleteFileOrDir(getContext(), parentFile);
				}
				parentFile.mkdirs();
				os = new FileOutputStream(target);

				long totalSize = source.length();
				long copiedTotalSize = 0;
				byte buf[] = new byte[1024];
				while (true) {
					int bytesRead = is.read(buf);
					if (bytesRead == -1)
						break;
					os.write(buf, 0, bytesRead);
					copiedTotalSize += bytesRead;
					// Long arithmetic keeps the product from overflowing before the cast; for a
					// 3000-byte file the first chunk reports 1024*100/3000 = 34. An empty file
					// hits -1 on the first read and never reaches this division.
					updateProgress((int) (copiedTotalSize * 100 / totalSize));
				}
				os.flush();
				is.close();
				os.close();
				// 200 marks success; any exception leaves -1, and the streams are closed below.
				status = 200;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Streams are closed again here; this covers the exception path, and any error
				// while closing is ignored.
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
				}
			}

			return status;
		}

		@Override
		public boolean shouldSkipSuccessToast() {
			callback.onCopied(target);
			return true;
		}
	};

	public FileCopyTask(Activity context, File source, CopyCallback callback) {
		super(context, null, "操作");

		this.source = source;
		this.callback = callback;
		// 复制到外部存储下的临时目录
		this.target = new File(Environment.getExternalStorageDirectory(), ".dmfilemanager/" + source.getName());
	}

	public static void start(Activity context, File source, CopyCallback callback) {
		FileCopyTask task = new FileCopyTask(context, source, callback);
		// Runs with an empty message; progress and the result come from worker.
		task.executeTask("", task.worker);
	}
}
