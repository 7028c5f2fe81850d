/*
 * Queues paths for the media store and updates it on the service's worker thread. The static
 * scanFiles helpers turn files into absolute paths and start the service, returning early on null
 * or empty input. onCreate opens a MediaScannerConnection that onHandleIntent waits on, and
 * onDestroy closes it. Existing paths are scanned with everything under them, and missing ones
 * have their entries deleted. A manual request sets a static flag that callers read through
 * isManualScan until that request is handled or the service stops.
 */
package com.elvator.filemanager;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;

import com.elvator.common.SpeechManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Background service that brings the system media store in line with changed paths. Paths travel
 * in the "paths" extra encoded by JSON.toJSONString and decoded by JSON.parseArray.
 */
public class MediaFileScanner extends IntentService implements 
		MediaScannerConnection.MediaScannerConnectionClient {
	/**
	 * Static, so callers can query it without a service instance; set when a manual request is
	 * queued, cleared after it is handled and on destroy.
	 */
	private static boolean manualScan = false;
	private MediaScannerConnection scanner;

	public static final void scanFiles(Context context, List<File> files) {
		if (files == null || files.size() == 0) {
			return;
		}

		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}

		Intent intent = new Intent(context, MediaFileScanner.class);
		intent.putExtra("paths", JSON.toJSONString(paths));
		context.startService(intent);
	}
	
	public static final void scanFiles(Context context, boolean manual, File...files) {
		if (files == null || files.length == 0) {
			return;
		}

		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}

		Intent intent = new Intent(context, MediaFileScanner.class);
		intent.putExtra("paths", JSON.toJSONString(paths));
		if (manual) {
			manualScan = true;
			intent.putExtra("manual", true);
		}
		context.startService(intent);	
	}
	
	public static final void scanFiles(Context context, File...files) {
		scanFiles(context, false, files);
	}
	
	public MediaFileScanner() {
		super("MediaFileScanner");
	}

	/**
	 * Scans the path itself, then each child; a folder whose listFiles returns null is skipped.
	 */
	private void scanRecursively(File file) {
		if (file.exists()) {
			// A null MIME type lets the scanner infer the type from the file.
			scanner.scanFile(file.getAbsolutePath(), null);
			if (file.isDirectory()) {
				File[] subs = file.listFiles();
				if (subs != null) {
					for (File sub : subs) {
						scanRecursively(sub);
					}
				}
			}
		}
	}

	@Override
	public void onMediaScannerConnected() {
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		scanner = new MediaScannerConnection(this, this);
		
		scanner.connect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		scanner.disconnect();
		manualScan = false;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent intent) {
		String payload = intent.getStringExtra("paths");
		boolean manual = intent.getBooleanExtra("manual", false);
		List<String> paths = JSON.parseArray(payload, String.class);
		// connect() in onCreate doesn't wait for the connection, so each intent polls every 20 ms
		// until it is up; an interrupt just retries.
		while (!scanner.isConnected()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}

		for (String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				scanRecursively(file);
			} else {
				// A path that no longer exists cannot tell whether it was a folder, so the entries
				// below it (its name's "%" and "_" matched literally) and its own entry are removed.
				getContentResolver().delete(
						MediaStore.Files.getContentUri("external"),
						MediaStore.Files.FileColumns.DATA + " like ? escape '\\'", new String[] {
								path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%" });
				getContentResolver().delete(
						MediaStore.Files.getContentUri("external"),
						MediaStore.Files.FileColumns.DATA + "=?", new String[] { path });
			}
		}
		
		// Only a manual request clears the flag and announces success.
		if (manual) {
			manualScan = false;
			SpeechManager.getInstance().speakToEnd("扫描成功！");
		}
	}

	public static boolean isManualScan() {
		return manualScan;
	}
}
