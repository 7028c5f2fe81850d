/*
 * Activity that lets the user pick a file, optionally limited to a name suffix, starting from the
 * "dir" extra or the external storage root. onCreate builds the filter and pushes the first
 * FileListing. Picking a directory pushes another listing of its filtered entries, and picking a
 * file returns its absolute path under the "file" extra with RESULT_OK. When the start folder is
 * unusable or holds no match, the activity finishes at once with a message under the "result"
 * extra instead.
 */
package com.elvator.support.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import app.util.DebugLog;
import app.util.SpeechUtils;

import com.elvator.common.CommonListItem;
import com.elvator.common.SettingItem;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPageHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSelector extends CommonListActivity {

	public class FileListing extends ListPageHandler {

		List<File> files;
		
		public FileListing(CommonListActivity activity, List<File> files) {
			super(activity);
			this.files = files;
		}

		@Override
		public String getTitle() {
			// Each FileListing here is built from a non-empty list, so the first entry's parent
			// names the folder being shown.
			return "当前目录:" + files.get(0).getParentFile().getName();
		}
		
		@Override
		public void onSubItemClick(SettingItem item) {
			// Relies on the index given to each ActionItem in loadItems matching that file's
			// position in files.
			File pickedFile = files.get(item.index);
			if (pickedFile.isFile()) {
				Intent intent = new Intent();
				intent.putExtra("file", pickedFile.getAbsolutePath());
				FileSelector.this.setResult(RESULT_OK, intent);
				FileSelector.this.finish();
			} else {
				List<File> matchingFiles = listFilteredFiles(pickedFile);
				if (!SpeechUtils.isNullOrEmpty(matchingFiles)) {
					pushPage(new FileListing(activity, matchingFiles));
				} else {
					// For a folder with no matching entries, the message is spoken and the current
					// page stays.
					SpeechUtils.speak("目录中没有符合要求的文件");
				}
			}
		}

		@Override
		public void loadItems(List<CommonListItem> items) {
			for (int i = 0; i < files.size(); i++) {
				final File file = files.get(i);
				ActionItem actionItem = new ActionItem(i,file.getName());
				items.add(actionItem);
			}
		}
	}

	File currentDir;

	private FilenameFilter fileFilter;

	private List<File> listFilteredFiles(File dir) {
		List<File> fileList = Arrays.asList(dir.listFiles(fileFilter));
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				if (o1.isDirectory() && o2.isFile()) {
					return -1;
				}
				if (o1.isFile() && o2.isDirectory()) {
					return 1;
				}
				return o1.getName().compareTo(o2.getName());
			}
		});
		return fileList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hintText = "选择文件界面";

		Intent intent = getIntent();

		String dir = intent.getStringExtra("dir");
		final String suffix = intent.getStringExtra("suffix");

		if (SpeechUtils.isNullOrEmpty(dir)) {
			dir = Environment.getExternalStorageDirectory().getPath();
		}

		DebugLog.debug(dir);
		
		currentDir = new File(dir);
		if (!currentDir.exists() || (!currentDir.isDirectory())
				|| (!currentDir.canRead())) {
			DebugLog.debug("无法访问");
			Intent data = new Intent();
			data.putExtra("result", "无法访问" + dir + "没有那个目录, 或者无法读取目录");
			FileSelector.this.setResult(RESULT_OK, data);
		} else {
			fileFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir.getAbsolutePath() + File.separator
							+ filename);
					// Directories pass whenever they are visible and readable, so the user can
					// descend into them. Files must end with suffix, compared case-sensitively;
					// for example, ".txt" keeps a.txt but drops a.TXT.
					if (sel.isHidden() || (!sel.canRead())) {
						return false;
					} else if (SpeechUtils.isNullOrEmpty(suffix)) {
						return true;
					} else if (sel.isDirectory()) {
						return true;
					} else {
						return filename.endsWith(suffix);
					}
				}
			};
			
			List<File> matchingFiles = listFilteredFiles(currentDir);
			if (!SpeechUtils.isNullOrEmpty(matchingFiles)) {
				pushPage(new FileListing(this, matchingFiles));
				// Returning here skips the finish call below, which keeps the activity open on the
				// list.
				return;
			} else {
				Intent data = new Intent();
				data.putExtra("result", "目录下没有符合要求的文件");
				FileSelector.this.setResult(RESULT_OK, data);
			}
		}
		finish();
	}
}
