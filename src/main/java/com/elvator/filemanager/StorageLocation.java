/*
 * Enumerates fixed places where received or captured files collect. Each has a label resource, an
 * optional category filter and candidate folders relative to the external storage root.
 * createListItem builds a menu row with the number of visible matching files sitting directly in
 * those folders, and listFiles returns the same files as sorted BaseFileItem objects. For QQ and
 * WEIXIN on Android 11 or later with a persisted access grant to the app's data folder, counting
 * moves to a background thread. That thread also walks the DocumentFile tree, updates the returned
 * row in place and sends message 0 to the handler.
 */
package com.elvator.filemanager;

import androidx.documentfile.provider.DocumentFile;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.elvator.common.SettingItem;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum StorageLocation {
	/**
	 * Folders are checked in order and missing ones are skipped; only the direct children of each
	 * folder are counted or listed.
	 */
	WEIXIN(R.string.weixin, null, "tencent/MicroMsg/Download", "tencent/MicroMsg/weixin", "Tencent/MicroMsg/Download", "Tencent/MicroMsg/weixin",
			"Android/data/com.tencent.mm/MicroMsg/Download", "Pictures/WeiXin", "Download/WeiXin"),
	QQ(R.string.qq, null, "tencent/QQfile_recv", "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv", "Tencent/QQfile_recv", "Tencent/QQ_Images", "Pictures/QQ"),
	/**
	 * A null category counts every visible file; a set category keeps only files that
	 * FileCategory.fromFile puts in it. SCREENSHORTS and SCREENRECODES share Pictures/Screenshots
	 * and are split only by this filter.
	 */
	PHOTO(R.string.photo, FileCategory.PHOTO, "DCIM/Camera"),
	SCREENSHORTS(R.string.screenshots, FileCategory.PHOTO, "Pictures/Screenshots", "elvator/截屏", "DCIM/Screenshots"),
	SCREENRECODES(R.string.screenrecords, FileCategory.VIDEO, "Pictures/Screenshots", "DCIM/ScreenRecorder", "Movies"),
	BLUETOOTH(R.string.bluetooth_recv, null, "bluetooth");

	private final int labelRes;

	private final FileCategory category;

	private final String[] folders;

	private StorageLocation(int labelRes, FileCategory category, String... folders) {
		this.labelRes = labelRes;
		this.category = category;
		this.folders = folders;
	}

	public SettingItem createListItem(final CommonListActivity activity, final Handler handler) {
		final File externalRoot = Environment.getExternalStorageDirectory();
		int fileCount = 0;
		// The document-tree path is taken only for these two locations on Android 11 or later, and
		// only when a persisted grant exists for the app's data folder.
		if ((this == QQ || this == WEIXIN) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			File file = new File(externalRoot + "/Android/data", this == QQ ? "com.tencent.mobileqq" : "com.tencent.mm");
			if (SafUtils.hasPersistedAccess(activity, file)) {
				final String folderPath = this == QQ ? "com.tencent.mobileqq/Tencent/QQfile_recv" : "com.tencent.mm/MicroMsg/Download";
				// The row is returned at once with a count of 0; the thread later replaces the
				// description.
				SettingItem settingItem = new SettingItem(this.ordinal(), activity.getString(labelRes), fileCount+ "项");
				// 数量在后台线程中统计，完成后通知刷新
				new Thread() {
					@Override
					public void run() {
						String[] segments = folderPath.split("/");
						// The first try opens the tree granted for the first path segment and
						// looks up the rest. If any step is missing, the lookup restarts from the
						// Android/data tree and walks every segment. For a three-segment path, the
						// first try looks up segments two and three, and the fallback looks up all
						// three.
						DocumentFile target = DocumentFile.fromTreeUri(activity, Uri.parse(SafUtils.toTreeUriString(externalRoot + "/Android/data/"
								+ segments[0])));
						for (int i = 1; i < segments.length; i++) {
							target = target.findFile(segments[i]);
							if (target == null) {
								break;
							}
						}
						if (target == null) {
							target = DocumentFile.fromTreeUri(activity, Uri.parse(SafUtils.toTreeUriString(externalRoot + "/Android/data")));
							for (int i = 0; i < segments.length; i++) {
								target = target.findFile(segments[i]);
								if (target == null) {
									break;
								}
							}
						}
						int fileCount = 0;
						if (target != null) {
							// Only plain files that FileFilter2.isFileVisible accepts are counted;
							// subfolders add nothing.
							DocumentFile[] subList = target.listFiles();
							for (DocumentFile sub : subList) {
								if (sub.isFile() && FileFilter2.isFileVisible(sub)) {
									fileCount += 1;
								}
							}
						}
						// The plain folders are then added on top of the document-tree count,
						// using the same filter as the synchronous branch.
						for (int i = 0; i < StorageLocation.this.folders.length; i++) {
							File folder = new File(externalRoot, StorageLocation.this.folders[i]);
							if (folder.exists()) {
								File[] fileList = folder.listFiles(pathname -> {
                                    if (FileUtils.visibleFilter.accept(pathname)) {
                                        if (category != null) return FileCategory.fromFile(pathname) == category;
                                        else return true;
                                    }
                                    return false;
                                });
								if (fileList != null) {
									fileCount += fileList.length;
								}
							}
						}
						// The description is written from the background thread, and message 0
						// then tells the handler's owner that the row has changed.
						settingItem.description = fileCount + "项";
						handler.sendEmptyMessage(0);
					}
				}.start();
				return settingItem;
			}
		}
		// The plain folders are counted for every location, QQ and WEIXIN without a grant too.
		{
			for (int i = 0; i < folders.length; i++) {
				File folder = new File(externalRoot, folders[i]);
				if (folder.exists()) {
					File[] fileList = folder.listFiles(pathname -> {
                        if (FileUtils.visibleFilter.accept(pathname)) {
                            if (category != null) return FileCategory.fromFile(pathname) == category;
                            else return true;
                        }
                        return false;
                    });

					// listFiles returns null when a folder cannot be read, and such a folder adds
					// nothing to the count.
					if (fileList != null) {
						fileCount += fileList.length;
					}
				}
			}
		}

		return new SettingItem(this.ordinal(), activity.getString(labelRes), fileCount + "项");
	}

	/**
	 * Lists without any document-tree access, so data folders reachable only through a grant are
	 * not included here.
	 */
	public List<BaseFileItem> listFiles() {
		List<BaseFileItem> fileList = new ArrayList<>();
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (FileUtils.visibleFilter.accept(pathname)) {
					if (category != null) return FileCategory.fromFile(pathname) == category;
					else return true;
				}
				return false;
			}
		};

		File root = Environment.getExternalStorageDirectory();

		for (int i = 0; i < folders.length; i++) {
			File folder = new File(root, folders[i]);
			if (folder.exists()) {
				File[] files = folder.listFiles(filter);
				if (files != null) {
					for (File file : files) {
						fileList.add(new BaseFileItem(file));
					}
				}
			}
		}
		// Sorted by BaseFileItem's natural order across all folders combined.
		Collections.sort(fileList);
		return fileList;
	}
}
