/*
 * Runs one archive or delete job while a screen shows and speaks its progress. Callers fill the
 * static fields through prepare before starting the activity. onCreate reads those fields once,
 * builds a FileOperationThread that is handed progressHandler, and onDestroy clears the file
 * fields. Handler messages drive the screen: what 1 carries a percent in arg1, 2 marks completion,
 * 3 closes, and 5 or 6 ask for a password. Back presses and the completion step open
 * DialogActivity prompts whose answers return to onActivityResult as request codes 1 and 2.
 */
package com.elvator.filemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.BaseDialog;
import app.dialog.InputDialog;

import com.elvator.common.DialogActivity;
import com.elvator.common.SpeechManager;
import com.elvator.common.TouchFormActivity;

import java.io.File;
import java.util.ArrayList;

public class DecompressionProgress extends TouchFormActivity {
	private ProgressBar progressBar;
	private TextView percentText;
	private TextView statusText;

	/**
	 * Last percent shown, also read by the back-press prompt and touch speech; starts at 0.
	 */
	private int progress;

	/**
	 * Current job; replaced when a password retry or a post-compress delete starts a new thread.
	 */
	private FileOperationThread worker = null;
	public static ArrayList<File> selectedFiles = new ArrayList<File>();
	// 0 and 1: extract, 2: compress, 3: delete
	private static int operation;
	public static File targetFile = null;
	public static File sourceFile;
	/**
	 * Only the value 2 changes behavior: extraction then goes into a new folder beside the
	 * archive.
	 */
	private static int subDirMode;

	/**
	 * Copies the selection, so later changes to the caller's list don't reach the job; a null
	 * selection leaves the list empty.
	 */
	public static void prepare(ArrayList<File> selected, File source,
			File target, int ops, int mode) {
		operation = ops;
		sourceFile = source;
		targetFile = target;
		selectedFiles.clear();
		if (selected != null)
			selectedFiles.addAll(selected);
		subDirMode = mode;
	}

	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 3:
				finish();
				return;
			case 1:
				// Skips redundant redraws when the same percent is reported again.
				if (msg.arg1 != progress) {
					percentText.setText(msg.arg1 + "%");
					progressBar.setProgress(msg.arg1);
					progress = msg.arg1;
				}
				return;
			case 2:
				// After compress or extract the result is already OK, and the screen stays open
				// while DialogActivity asks whether to delete the source; the answer arrives as
				// request code 2.
				if (operation == 2) {
					SpeechManager.getInstance().speakToEnd("压缩成功");
					MediaFileScanner.scanFiles(DecompressionProgress.this, targetFile);
					setResult(Activity.RESULT_OK);
					Intent intent = new Intent(DecompressionProgress.this,
							DialogActivity.class);
					intent.putExtra("PromptString", "需要删除源文件吗？");
					startActivityForResult(intent, 2);
					return;
				} else if (operation == 0 || operation == 1) {
					SpeechManager.getInstance().speakToEnd("解压成功");
					setResult(Activity.RESULT_OK);
					Intent intent = new Intent(DecompressionProgress.this,
							DialogActivity.class);
					intent.putExtra("PromptString", "需要删除源文件吗？");
					startActivityForResult(intent, 2);
					return;
				} else if (operation == 3) {
					// Scanning the deleted paths lets the media store drop their entries, then the
					// screen closes at once.
					MediaFileScanner.scanFiles(DecompressionProgress.this, selectedFiles);
					SpeechManager.getInstance().speakToEnd("删除成功");
					
					if (operation == 3) {
						setResult(Activity.RESULT_OK);
					}
					finish();
				}
				return;
			case 5:
			case 6:
				// Code 5 is the first password request and 6 follows a rejected one; the same
				// dialog serves both.
				final InputDialog passwordDialog = new InputDialog(DecompressionProgress.this,
						msg.what == 5 ? "解压需要密码，请输入密码" : "解压密码不正确，请输入密码");
				passwordDialog.setValidator(InputDialog.defaultValidator);
				passwordDialog.setInputType(InputType.TYPE_CLASS_TEXT);
				passwordDialog.setCloseListener(new BaseDialog.CloseListener() {
					@Override
					public void onClose(boolean isSure) {
						if (isSure) {
							// The new thread is built from the previous worker plus the typed
							// password; cancelling the dialog closes the screen instead.
							worker = new FileOperationThread(worker,
									passwordDialog.getInputText());
							worker.start();
						} else {
							finish();
						}
					}
				});
				passwordDialog.show();
				return;
			default:
				return;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 answers the interrupt prompt from onBackPressed, request 2 the delete-source
		// prompt after success; every path that breaks out of the switch ends in finish.
		switch (requestCode) {
		case 1:
			// Declining the interrupt keeps the job running and the screen open.
			if (resultCode != Activity.RESULT_OK)
				return;

			if (worker != null)
				worker.cancel();
			if (operation == 3) {
				setResult(Activity.RESULT_OK);
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				statusText.setText("正在删除...");
				percentText.setText("0%");
				progressBar.setProgress(0);

				if (operation == 2) {
					SpeechManager.getInstance().speakToEnd("正在删除");
					// Switching operation to 3 makes the new worker's completion message take the
					// handler's delete branch, which closes the screen; returning here keeps it
					// open until then.
					operation = 3;
					worker = new FileOperationThread(selectedFiles, progressHandler, this);
					worker.start();
					return;
				} else if (operation == 0 || operation == 1) {
					SpeechManager.getInstance().speakToEnd("正在删除");
					// Extraction deletes the single archive on the UI thread, then breaks out to
					// finish.
					FileOperations.deleteFileOrDir(this, sourceFile);
					MediaFileScanner.scanFiles(DecompressionProgress.this, sourceFile);
					progressBar.setProgress(100);
					SpeechManager.getInstance().speakToEnd("删除成功");
					setResult(Activity.RESULT_OK);
					break;
				}
				return;
			}
			// A declined delete prompt still closes the screen, keeping the earlier OK result.
			break;
		default:
			return;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		StringBuilder sb = new StringBuilder();
		if (operation == 0 || operation == 1)
			sb.append("正在解压," + "已完成" + progress + "%" + ",确定要中断解压吗？");
		else if (operation == 2)
			sb.append("正在压缩," + "已完成" + progress + "%" + ",确定要中断压缩吗？");
		else if (operation == 3)
			sb.append("正在删除," + "已完成" + progress + "%" + ",确定要中断删除吗？");
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("PromptString", sb.toString());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imexport);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// find UIs
		statusText = (TextView) findViewById(R.id.textView2);
		percentText = (TextView) findViewById(R.id.textView3);
		percentText.setText("0%");

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setMax(100);

		if (operation == 2) {
			statusText.setText("正在压缩...");
			SpeechManager.getInstance().speakToEnd("正在压缩");
			worker = new FileOperationThread(selectedFiles, targetFile, progressHandler,
					this);
		} else if (operation == 3) {
			statusText.setText("正在删除...");
			SpeechManager.getInstance().speakToEnd("正在删除");
			worker = new FileOperationThread(selectedFiles, progressHandler, this);
		} else if (operation == 0 || operation == 1) {
			statusText.setText("正在解压...");
			SpeechManager.getInstance().speakToEnd("正在解压");
			// By default the files go into the archive's own parent folder.
			File outputDir = sourceFile.getParentFile();

			// extract into a folder named after the archive
			if (subDirMode == 2) {
				// Strips the last extension, so "a.tar.gz" goes into folder "a.tar". A name with
				// no dot is kept whole, as the confirm prompt names it.
				int dot = sourceFile.getName().lastIndexOf(".");
				String path = dot != -1 ? sourceFile.getName().substring(0, dot) : sourceFile.getName();
				outputDir = new File(sourceFile.getParent(), path);
				try {
					FileOperations.makeDirs(this, outputDir);
				} catch (Exception e) {
					// If the folder can't be made the job never starts; the error names the parent
					// folder.
					FileOperations.showOperationError("解压失败",
							sourceFile.getParent(), e);
					finish();
					return;
				}
			}

			worker = new FileOperationThread(sourceFile, outputDir.getAbsolutePath(),
					operation, progressHandler, this);
		}
		// worker stays null when operation matches no branch, and the screen then closes at once.
		if (worker != null) {
			worker.start();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared selection so a later start can't reuse it; operation and subDirMode
		// keep their values until the next prepare.
		sourceFile = null;
		targetFile = null;
		selectedFiles.clear();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (operation == 2) {
			// A touch speaks the last shown percent, appended after the speech markup.
			SpeechManager.getInstance().speak("正在压缩，已完成百分之[n2]" + progress);
		} else if (operation == 3) {
			SpeechManager.getInstance().speak("正在删除，已完成百分之[n2]" + progress);
		} else if (operation == 0 || operation == 1) {
			SpeechManager.getInstance().speak("正在解压，已完成百分之[n2]" + progress);
		}
		return super.onTouchEvent(event);
	}
}
