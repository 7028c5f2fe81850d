/*
 * Copies or moves files on a background thread while a screen shows and speaks the percent done.
 * onCreate reads the mode, total size, destination and sources from the starting intent, then
 * builds and starts a FileTransferThread. Each transfer reports chunk amounts through
 * progressUpdater, which sums them against the total and redraws the bar on the UI thread. When
 * the thread ends it releases its wake lock, scans the changed paths into the media store, sets
 * RESULT_OK only on success, and closes the screen.
 */
package com.elvator.filemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Process;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.elvator.common.SpeechManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.WeakHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileOperateProgress extends TouchFormActivity {
	private ProgressBar progressBar;
	TextView percentText;
	TextView statusText;

	private int progress;
	/**
	 * totalSize comes from the "FileSize" extra; copiedSize grows with each progress message.
	 */
	private long totalSize, copiedSize = 0;
	// 1, 2 and 5 copy; 3, 4 and 6 move
	private int mode = -1;

	@Override
	public void onBackPressed() {
		// The back key does not cancel a transfer; it only says one is running.
		if (mode == 2
				|| mode == 1
				|| mode == 5) {
			SpeechManager.getInstance().speak("正在复制文件，请稍后!");
		} else {
			SpeechManager.getInstance().speak("正在移动文件，请稍后!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imexport);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Defaults to 2, a single copy, when "copy_mode" is absent. Modes 2 and 4 take one path, 1
		// and 3 a path array, and 5 and 6 work from the clipboard items; 1, 2 and 5 speak as
		// copies.
		mode = getIntent().getIntExtra("copy_mode", 2);

		// find UIs
		statusText = (TextView) findViewById(R.id.textView2);
		percentText = (TextView) findViewById(R.id.textView3);
		percentText.setText("0%");

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setMax(100);
		
		helpText = getString(R.string.copyprogress_w);
		
		Intent intent = getIntent();
		totalSize = intent.getLongExtra("FileSize", 0);
		String destFilePath = intent.getStringExtra("DFilePath");
		// "DFilePath" is the destination folder, the parent of each copied or moved name.
		final File destFile = new File(destFilePath);
		// Each branch sets and speaks its status and starts its own thread; a mode outside 1 to 6
		// starts nothing and leaves the screen open.
		if (mode == 2) {
			String filePath = intent.getStringExtra("SFilePath");
			File file = new File(filePath);
			String status = "";
			if (file.isDirectory()) {
				status = "正在从目录" + file.getName() + ",复制文件到目录" + destFile.getName();
			} else {
				status = "正在复制文件" + file.getName() + "到" + destFile.getName() + "目录";
			}
			statusText.setText(status);
			SpeechManager.getInstance().speak(status);
			FileTransferThread trans = new FileTransferThread(file, destFile);
			trans.start();
		} else if (mode == 1) {
			String[] filePath = intent.getStringArrayExtra("SFilePath");
			String status = "正在复制选中文件到" + destFile.getName() + "目录";
			statusText.setText(status);
			SpeechManager.getInstance().speak(status);
			FileTransferThread trans = new FileTransferThread(filePath, destFile);
			trans.start();
		} else if (mode == 3) {
			String[] filePath = intent.getStringArrayExtra("SFilePath");
			String status = "正在移动选中文件到" + destFile.getName() + "目录";
			statusText.setText(status);
			SpeechManager.getInstance().speak(status);
			FileTransferThread trans = new FileTransferThread(filePath, destFile);
			trans.start();
		} else if (mode == 4) {
			String filePath = intent.getStringExtra("SFilePath");
			File file = new File(filePath);
			String status = "";
			if (file.isDirectory()) {
				status = "正在从移动目录" + file.getName() + ",到目录" + destFile.getName();
			} else {
				status = "正在移动文件" + file.getName() + "到" + destFile.getName() + "目录";
			}
			statusText.setText(status);
			SpeechManager.getInstance().speak(status);
			FileTransferThread trans = new FileTransferThread(file, destFile);
			trans.start();
		} else if (mode == 5) {
			// The path array is stored, but in modes 5 and 6 the thread iterates FileItemPage's
			// clipboard items instead.
			String[] filePaths = intent.getStringArrayExtra("SFilePath");
			String status = "正在复制选中文件到" + destFile.getName() + "目录";
			statusText.setText(status);
			SpeechManager.getInstance().speak(status);
			FileTransferThread trans = new FileTransferThread(filePaths, destFile);
			trans.start();
		} else if (mode == 6) {
			String[] filePaths = intent.getStringArrayExtra("SFilePath");
			String status = "正在移动选中文件到" + destFile.getName() + "目录";
			statusText.setText(status);
			SpeechManager.getInstance().speak(status);
			FileTransferThread trans = new FileTransferThread(filePaths, destFile);
			trans.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Speaks the help text again each time the screen comes back to the front.
		if (mode == 2
				|| mode == 1
				|| mode == 5) {
			SpeechManager.getInstance().speak(getString(R.string.copyprogress_w) + ",正在复制文件，请稍候！");
		} else {
			SpeechManager.getInstance().speak(getString(R.string.copyprogress_w) + ",正在移动文件，请稍候！");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == 2
				|| mode == 1
				|| mode == 5) {
			SpeechManager.getInstance().speak("正在复制，已完成百分之[n2]" + progress);
		} else {
			SpeechManager.getInstance().speak("正在移动，已完成百分之[n2]" + progress);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A static nested class; it reaches the activity only through the target handed to each
	 * message.
	 */
	private static class ProgressUpdater extends WeakHandler<FileOperateProgress> {
		public ProgressUpdater(FileOperateProgress owner) {
			super(owner);
		}

		@Override
		protected void handleMessageWithTarget(Message msg,
				FileOperateProgress target) {
			// arg1 is one chunk's amount, and percent is the running total over totalSize: 50 of
			// 200 gives 25. Once the running total passes totalSize, percent falls back to 0.
			target.copiedSize += msg.arg1;
			int percent = 0;
			if (target.copiedSize <= target.totalSize) {
				percent = (int) (100 * target.copiedSize / target.totalSize);
			}

			// Redraws only when the integer percent changes.
			if (percent != target.progress) {
				target.percentText.setText(percent + "%");
				target.progressBar.setProgress(percent);
			}
			target.progress = percent;
		}
	}

	final ProgressUpdater progressUpdater = new ProgressUpdater(this);

	/**
	 * An inner class, so it reads mode and uses the activity for the wake lock, setResult and
	 * finish.
	 */
	private class FileTransferThread extends Thread {
		File sourceFile;
		/**
		 * Each constructor sets only one of sourceFile and sourceFiles; the list modes overwrite
		 * sourceFile as they walk the array.
		 */
		String[] sourceFiles;
		File targetDir;

		public FileTransferThread(File src, File dest) {
			sourceFile = src;
			targetDir = dest;
		}
		
		public FileTransferThread(String[] filesPaths, File dest) {
			this.sourceFiles = filesPaths;
			targetDir = dest;
		}

		@Override
		public void run() {
			FileOperations.OperationResult result = null;
			List<File> targetFiles = new ArrayList<File>();
			// Foreground priority and a partial wake lock keep the transfer running with the
			// screen off; finally releases the lock even when a transfer throws.
			Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
			WakeLock wakeLock = null;
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"decompressionThread");
			wakeLock.acquire();

			try {
				if (mode == 2) {
					result = FileOperations.copyFileTo(FileOperateProgress.this, sourceFile, targetDir,
							progressUpdater);
					if (result.isSuccess()) {
						targetFiles.add(new File(targetDir, sourceFile.getName()));
					}
				} else if (mode == 1) { // 复制选中文件
					// The loop stops at the first failure, so result holds that failure: its
					// message is spoken and RESULT_OK is not set, while files already copied stay
					// and are scanned.
					for(int i=0; i<sourceFiles.length; i++) {
						sourceFile = new File(sourceFiles[i]);
						result = FileOperations.copyFileTo(FileOperateProgress.this, sourceFile, targetDir,
								progressUpdater);
						if(result.isSuccess()) {
							targetFiles.add(new File(targetDir, sourceFile.getName()));
						} else {
							break;
						}
					}
				} else if (mode == 3) { // 移动选中文件
					for(int i=0; i<sourceFiles.length; i++) {
						sourceFile = new File(sourceFiles[i]);
						result = FileOperations.moveFile(FileOperateProgress.this, sourceFile, targetDir, progressUpdater);
						if(result.isSuccess()) {
							// Both paths are scanned: the old one no longer exists, so its entries
							// are removed, and the new one is added.
							targetFiles.add(sourceFile);
							targetFiles.add(new File(targetDir, sourceFile.getName()));
						} else {
							break;
						}
					}
				} else if (mode == 4) {
					result = FileOperations.moveFile(FileOperateProgress.this, sourceFile, targetDir,
							progressUpdater);
					if (result.isSuccess()) { // The target file is part of the
												// move action.
						targetFiles.add(sourceFile);
						targetFiles.add(new File(targetDir, sourceFile.getName()));
					}
				} else if (mode == 5) {
					// Clipboard items are DocumentFile nodes, so copies go through copyNodeTo and
					// take the node's name under targetDir.
					for (FileItem2 fileNodeItem: FileItemPage.getClipboardItems()) {
						DocumentFile node = fileNodeItem.getFile();
						result = FileOperations.copyNodeTo(FileOperateProgress.this, node, targetDir,
								progressUpdater);
						if (result.isSuccess()) {
							targetFiles.add(new File(targetDir, node.getName()));
						} else {
							break;
						}
					}
				} else if (mode == 6) {
					for (FileItem2 fileNodeItem : FileItemPage.getClipboardItems()) {
						DocumentFile node = fileNodeItem.getFile();
						result = FileOperations.copyNodeTo(FileOperateProgress.this, node, targetDir,
								progressUpdater);
						if (result.isSuccess()) {
							targetFiles.add(new File(targetDir, node.getName()));
							// Mode 6 moves by copying each node and then calling delete() on it, only
							// after that node's copy succeeded.
							node.delete();
						} else {
							break;
						}
					}
				}
				// result stays null if no branch ran or the source list was empty; then nothing is
				// spoken, and finishing and scanning still happen in finally.
				if (result != null) {
					// Only the last result's message is spoken, e.g. after three successful
					// copies, the third one's.
					SpeechManager.getInstance().speakToEnd(result.getMessage());
				}
			} finally {
				wakeLock.release();
				// targetFiles holds only paths from successful steps, and scanFiles ignores an
				// empty list.
				MediaFileScanner.scanFiles(context, targetFiles);
				if (result != null && result.isSuccess()) {
					setResult(RESULT_OK);
				}
				finish();
			}
		}
	}
}
