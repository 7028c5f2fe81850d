/*
 * Lets the user browse external storage and pick one file, returning its absolute path as the
 * FilePathName extra with RESULT_OK. InvokeType picks which files are shown (1 music, 2 books, 3 a
 * given Suffix, 4 VCF); 0, or type 3 without a Suffix, cancels at once. The top level lists
 * storage roots through storageLoader, and each deeper level lists one directory through
 * dirLoader, which reads pathStack at index levelDepth - 1. pathStack and the base class's level
 * stack move together: opening a folder pushes onto both, Back pops both, and a TargetPath extra
 * pre-fills both so browsing starts inside that folder.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.hardware.StorageUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileExplorer extends ListTouchFormActivity {
	/**
	 * Drops hidden entries and LOST.DIR and keeps every directory so it can be entered. Files are
	 * kept only if they match invokeType; for type 3 the lower-cased name must end with suffix, so
	 * a suffix of ".txt" accepts "Notes.TXT", while an upper-case suffix matches nothing.
	 */
	class VisibleFileFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			File file = new File(dir, filename);
			if (file.isHidden()) {
				return false;
			} else if ("LOST.DIR".equals(filename)) {
				return false;
			}
			if (file.isDirectory()) {
				return true;
			}
			switch (invokeType) {
			case 1:
				return FileItem.isMusicName(filename);
			case 2:
				return FileItem.isBookName(filename);
			case 4:
				return FileItem.isVcfName(filename);
			case 3:
				return filename.toLowerCase(Locale.ENGLISH).endsWith(suffix);
			default:
				return false;
			}
		}
	}

	static class FileItem extends CommonListItem {

		File file;
		String alias;
		/**
		 * 1 for a directory and 2 for a file, so compareTo puts folders ahead of files.
		 */
		int kind;

		public FileItem(File f) {
			file = f;
			alias = null;
			kind = f.isDirectory() ? 1 : 2;
		}

		/**
		 * The alias replaces the file name for display and speech; in this code only storage roots
		 * get one, e.g. the second root listed is labeled 存储卡2.
		 */
		public FileItem(File f, String name) {
			file = f;
			alias = name;
			kind = f.isDirectory() ? 1 : 2;
		}

		public static boolean isBookName(String filename) {
			// Case-insensitive, and at least one character must come before the extension, so
			// "a.PDF" matches but a bare ".txt" does not.
			return Pattern.matches("^.+\\.(txt|pdf|doc)$",
					filename.toLowerCase(Locale.ENGLISH));
		}

		public static boolean isMusicName(String filename) {

			filename = filename.toLowerCase(Locale.ENGLISH);
			return filename.endsWith(".mp3") || filename.endsWith(".wav")
					|| filename.endsWith(".m4a") || filename.endsWith(".3gp")
					|| filename.endsWith(".amr");
		}

		public static boolean isVcfName(String filename) {
			return filename.toLowerCase(Locale.ENGLISH).endsWith(".vcf");
		}

		/**
		 * Compares kind first, then names with the Chinese-locale collator; e.g. a folder named z
		 * sorts before a file named a.mp3.
		 */
		@Override
		public int compareTo(Object another) {
			FileItem o2 = (FileItem) another;
			if (kind != o2.kind) {
				return kind - o2.kind;
			}
			return collator.compare(file.getName(), o2.file.getName());
		}

		@Override
		protected String getDescription() {
			// An aliased directory (a storage root here) shows its full path instead of 目录. Files
			// are classified by their displayed name, and any file that is neither music nor book
			// shows its last-modified date.
			if (file.isDirectory()) {
				if (alias != null) {
					return file.getAbsolutePath();
				}
				return "目录";
			} else {
				String name = getItem();
				if (isMusicName(name)) {
					return "音乐文件";
				} else if (isBookName(name)) {
					return "书目文件";
				} else {
					return "其它文件/" + AppHelper.formatDate(file.lastModified());
				}
			}
		}

		@Override
		protected int getIconResourceId() {
			if (file.isDirectory()) {
				return DrawableRes.ic_launcher_folder;
			}
			String name = getItem();
			if (isBookName(name)) {
				return DrawableRes.icon_book;
			} else if (isMusicName(name)) {
				return DrawableRes.ic_mp_song_playback;
			}
			// 0 means no icon resource; VCF and suffix-matched files end up here.
			return 0;
		}

		@Override
		protected String getItem() {
			return alias != null ? alias : file.getName();
		}

		@Override
		protected String getSpeakString() {
			StringBuilder sb = new StringBuilder();
			if (file.isDirectory()) {
				// An aliased directory speaks only its alias, while a file speaks its real name
				// and its formatted size, never the alias.
				sb.append(
						(alias != null) ? alias : (file.getName() + ",目录"));
			} else {
				sb.append(file.getName()).append(",大小")
						.append(AppHelper.formatSize(file.length()));
			}
			return sb.toString();
		}
	}

	/**
	 * java.text.Collator implements Comparator<Object>, so this single Chinese-locale instance is
	 * shared by every FileItem comparison.
	 */
	final static Comparator<Object> collator = Collator
			.getInstance(Locale.CHINA);

	int invokeType;

	ArrayList<File> pathStack = new ArrayList<File>();

	/**
	 * Rebuilds items for the directory at the current depth. It reuses currentFiles when the click
	 * handler has just listed that folder, and lists it again only when currentFiles is null, as
	 * it is after Back.
	 */
	ListTouchFormActivity.Callback dirLoader = new ListTouchFormActivity.Callback() {

		@Override
		public void run() {
			items.clear();

			File path = pathStack.get(levelDepth - 1);
			if (currentFiles == null) {
				currentFiles = path.listFiles(new VisibleFileFilter());
			}

			if (currentFiles != null && currentFiles.length > 0) {
				for (int i = 0, max = currentFiles.length; i < max; ++i) {

					File file = currentFiles[i];

					items.add(new FileItem(file));
				}

				Collections.sort(items);
			}
		}
	};

	/**
	 * Listing passed from the click handler to dirLoader; setting it to null forces the next load
	 * to list the folder again.
	 */
	File[] currentFiles = null;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FileItem item = (FileItem) items.get(position);
			if (item.file.isDirectory()) {
				// Listing before any level is pushed means an empty or unreadable folder is
				// refused with a spoken message, and the user stays where they are.
				currentFiles = item.file.listFiles(new VisibleFileFilter());
				if (currentFiles != null && currentFiles.length > 0) {
					if (pathStack.size() > levelDepth) {
						pathStack.set(levelDepth - 1, item.file);
					} else {
						pathStack.add(item.file);
					}

					SpeechManager.getInstance().speakNow("进入");
					Level level = new Level(null, itemClickListener, dirLoader,
							dirLoader);
					switch (invokeType) {
					case 1:
						level.setHelp("",
								getString(StringRes.musicfilelist_w)
										+ "，该界面是个列表界面，列出了目录下的所有音乐文件，如果音乐文件条数超过一屏的显示，则显示多页。选中单击一条音乐，进入音乐播放界面。");
						break;

					case 2:
						level.setHelp("",
								getString(StringRes.bookfilelist_w)
										+ "，该界面是个列表界面，列出了目录下的所有书目，如果书目条数超过一屏的显示，则显示多页。选中并单击一个书目，进入书目阅读界面。");
						break;

					case 4:
						level.setHelp("VCF文件查找界面",
								"VCF文件查找界面，该界面是个列表界面，列出了目录下所有VCF联系人备份文件，选中单机一个文件，将会进行联系人导入");
						break;
					default:
						break;
					}

					enterLevel(FileExplorer.this, level);

					refreshSpeech();
				} else {
					SpeechManager.getInstance().speakNow("此目录下没有文件");
				}
			} else {
				// send back file to caller
				Intent intent = new Intent();
				// Picking a file ends the activity with its absolute path; folders never reach
				// this branch.
				intent.putExtra("FilePathName",
						item.file.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	String suffix = null;

	@Override
	protected void speakTitleAndSelection(int direction, int selection, int total) {
		// Only in music and book modes, announces the item total and how many of the items are
		// files rather than folders; e.g. 5 items including 2 folders in book mode gives 共5项,3本书目.
		// Other modes announce nothing here.
		if (invokeType == 2
				|| invokeType == 1) {
			int fileCount = 0;
			int all = items.size();
			for (CommonListItem item : items) {
				if (item instanceof FileItem && ((FileItem)item).file.isFile()) {
					++fileCount;
				}
			}
			
			SpeechManager.getInstance().announce(this,
					"目录文件列表界面,共" + all + "项," + fileCount
							+ ((invokeType == 2) ? "本书目"
									: "个音乐"));
		}
	}

	// 从目标目录向上回溯到所在的存储卡根目录，构建路径栈
	private void buildPathStack(String target) {
		String[] paths = StorageUtils.getExternalStoragePaths(this, false);

		File dir = new File(target);

		File[] subFiles = dir.listFiles(new VisibleFileFilter());

		// Returns with pathStack unchanged when the target has no visible entries, is not a
		// directory or no storage paths are known, so onCreate falls back to starting at the root.
		if (subFiles == null || subFiles.length == 0 || paths == null
				|| paths.length == 0 || !dir.isDirectory()) {
			return;
		}

		// Walks upward, inserting each directory at the front until one equals a storage path,
		// then puts "/" first as the storage-list entry. E.g. target /sdcard/Music with storage
		// /sdcard gives [/, /sdcard, /sdcard/Music].
		do {
			pathStack.add(0, dir);
			boolean isStorage = false;
			for (String p : paths) {
				if (p.equals(dir.getAbsolutePath())) {
					isStorage = true;
					break;
				}
			}

			if (isStorage) {
				pathStack.add(0, new File("/"));
				return;
			}

			dir = dir.getParentFile();
			if (dir != null) {
				target = dir.getAbsolutePath();
			} else {
				target = null;
			}
		} while (target != null && !target.equals("/mnt"));
		return;
	}

	@Override
	public void onBackPressed() {
		// Back at depth 1 cancels the picker. Deeper, it drops the last path and the cached
		// listing before goBack, so dirLoader lists the parent again.
		if (levelDepth == 1) {
			setResult(RESULT_CANCELED);
			SpeechManager.getInstance().speakNow("返回");
			finish();
		} else {
			refreshSpeech();
			currentFiles = null;
			pathStack.remove(pathStack.size() - 1);
			goBack(this);
			refreshSpeech();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String targetPath = intent.getStringExtra("TargetPath");
		invokeType = intent.getIntExtra("InvokeType", 0);

		if (invokeType == 3) {
			suffix = intent.getStringExtra("Suffix");
			if (suffix == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}

		// InvokeType 0, which includes a missing extra, has no filter mode, so the picker cancels.
		if (invokeType != 0) {
			pathStack.clear();
			if (targetPath != null) {
				File targetDir = new File(targetPath);
				if (targetDir.exists() && targetDir.isDirectory()) {
					buildPathStack(targetPath);
				}
			}

			if (pathStack.size() == 0) {
				pathStack.add(new File("/"));
			}

			levelDepth = pathStack.size() - 1;

			Level level = new Level(null, itemClickListener, storageLoader,
					storageLoader);
			switch (invokeType) {
			case 1:
				level
						.setHelp(getString(StringRes.musicfilelist_w),
								"，该界面是个列表界面，列出了目录下的所有音乐文件，如果音乐文件条数超过一屏的显示，则显示多页。选中单击一条音乐，进入音乐播放界面。");
				break;

			case 2:
				level
						.setHelp(getString(StringRes.bookfilelist_w),
								"，该界面是个列表界面，列出了目录下的所有书目，如果书目条数超过一屏的显示，则显示多页。选中并单击一个书目，进入书目阅读界面。");
				break;

			case 4:
				level.setHelp("VCF文件查找界面",
						"VCF文件查找界面，该界面是个列表界面，列出了目录下所有VCF联系人备份文件，选中单机一个文件，将会进行联系人导入");
				break;
			default:
				break;
			}
			// Pushes the storage-list level first and then one directory level for each further
			// entry except the last, which enterLevel adds. E.g. the three-entry stack above
			// pushes the storage level and one directory level, then enters that same directory
			// level; a stack holding only "/" enters the storage level directly.
			int i = 0;
			while (i < pathStack.size() - 1) {
				levelStack.add(level);
				if (i == 0) {
					level = new Level(null, itemClickListener, dirLoader, dirLoader);
				}
				++i;
			}
			enterLevel(this, level);
		} else {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
	}

	/**
	 * Adds one item per storage path that exists and reports nonzero total space, numbered from 1
	 * in path order; skipped paths don't use up a number.
	 */
	Callback storageLoader = new ListTouchFormActivity.Callback() {
		@Override
		@SuppressLint("NewApi")
		public void run() {

			items.clear();

			int storageCount = 1;

			String[] paths = StorageUtils.getExternalStoragePaths(
					FileExplorer.this, false);
			for (String path : paths) {
				File storage = new File(path);
				if (!storage.exists() || storage.getTotalSpace() <= 0) {
					continue;
				}

				items.add(new FileItem(storage, "存储卡" + storageCount++));
			}
		}
	};
}
