/*
 * Maps plain paths on primary storage to Storage Access Framework tree URIs, so the app can ask
 * for a folder grant and later detect it. The path-to-URI mapping is pure string rewriting. The
 * same rewriting feeds both requestTreeAccess and hasPersistedAccess, so the request and the later
 * check look at the same URI. The Android/data checks return true only from API R upward.
 */
package com.elvator.filemanager;

import androidx.documentfile.provider.DocumentFile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.List;

public class SafUtils {

	/**
	 * This turns a document URI reached through the Android/data tree into the same document under
	 * the storage-root tree. Any other URI is returned unchanged.
	 */
	public static Uri toDocumentUri(DocumentFile file) {
		Uri uri = file.getUri();
		return Uri.parse(uri.toString().replace("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary",
				"content://com.android.externalstorage.documents/tree/primary%3A/document/primary"));
	}
	
	public static String toTreeUriString(String path) {
		// Only the primary storage prefix ("/storage/emulated/0/") with its trailing slash is stripped,
		// e.g. "/storage/emulated/0/Android/data" becomes "…tree/primary%3AAndroid%2Fdata".
		return "content://com.android.externalstorage.documents/tree/primary%3A" + path.replace(Environment.getExternalStorageDirectory() + "/", "").replace("/", "%2F");
	}

	public static void requestTreeAccess(Activity activity, File file, int requestCode) {
		// The DocumentFile is built only to supply EXTRA_INITIAL_URI, so the picker opens at the
		// requested folder.
		Uri url = Uri.parse(toTreeUriString(file.getAbsolutePath()));
		DocumentFile dest = DocumentFile.fromTreeUri(activity, url);
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
		);
		intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, dest.getUri());
		activity.startActivityForResult(intent, requestCode);
		if (activity instanceof FileManagerActivity) {
			((FileManagerActivity)activity).autoClickAllowAccess();
		}
	}
	
	@SuppressLint("NewApi")
	public static boolean hasPersistedAccess(Context context, File file) {
		String uriString = SafUtils.toTreeUriString(file.getAbsolutePath());
		List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
		for (UriPermission permission : permissions) {
			// Persisted grants are matched as URI prefixes, so a grant on
			// "…primary%3AAndroid%2Fdata" also covers "…primary%3AAndroid%2Fdata%2Fcom.x". Only
			// the read flag is checked.
			if (permission.isReadPermission() && uriString.startsWith(permission.getUri().toString())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isAndroidDataFile(File file) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) 
			return false;
		String path = file.getAbsolutePath();
		return isAndroidDataPath(path);
	}

	public static boolean isAndroidDataPath(String path) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) 
			return false;
		// An exact match or the path plus "/" is required, so "Android/database" is not treated as
		// Android/data.
		return path.equals(Environment.getExternalStorageDirectory() + "/Android/data") ||
				path.startsWith(Environment.getExternalStorageDirectory() + "/Android/data/");
	}
}
