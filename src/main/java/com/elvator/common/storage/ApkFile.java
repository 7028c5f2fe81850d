package com.elvator.common.storage;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * 存储中的安装包文件：包名由PackageManager读出，读不出时为null。
 */
public class ApkFile {
	private final File file;
	private final String packageName;

	private ApkFile(File file, String packageName) {
		this.file = file;
		this.packageName = packageName;
	}

	public static ApkFile load(Context context, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return new ApkFile(new File(path), info == null ? null : info.packageName);
	}

	public String getPackageName() {
		return packageName;
	}

	public long getFileSize() {
		return file.length();
	}

	public boolean delete() {
		return file.delete();
	}
}
