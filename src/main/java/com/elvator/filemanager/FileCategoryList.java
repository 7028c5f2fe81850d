/*
 * Shows a snapshot of file items from one category as a list page, copied from the list given to
 * the constructor. loadItems always leaves multi mode, and it re-sorts the snapshot only when the
 * stored classify sort setting has changed since the last load. In multi mode a click toggles a
 * file's selection; otherwise the file is opened. showActions builds an action list that depends
 * on the device and pushes a FileItemPage, and APK items also get the whole snapshot.
 * removeMissingFiles drops files that no longer exist so the caller can tell when the list is
 * empty.
 */
package com.elvator.filemanager;

import com.elvator.common.AppContextHolder;
import com.elvator.common.CommonListItem;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件分类中创建的部分文件列表，在产生新的FileList的时候需要传入一个list
 *
 */
public class FileCategoryList extends BaseFileList {

	/**
	 * A separate list from the caller's: addAll copies the references, so later changes to the
	 * caller's list do not reach this page.
	 */
	private final List<BaseFileItem> files = new ArrayList<>();

	private final FileCategory category;

	/**
	 * The sort setting last applied to files, compared against the stored one on each loadItems.
	 */
	private int sortType;

	public FileCategoryList(CommonListActivity activity, List<BaseFileItem> files, FileCategory category) {
		super(activity);
		this.files.addAll(files);
		this.category = category;
		// Taken at construction, so files keep the order they were passed in until the setting
		// changes.
		this.sortType = FileOperations.getClassifyFileSortType();
	}

	/**
	 * Clicking a header row sets every file selected for selectAllItem or clears them all for
	 * quitSelectAllItem, then puts the other header at index 0. This relies on index 0 holding a
	 * header, which is only true in multi mode.
	 */
	@Override
	public void onSubItemClick(SettingItem settingItem) {
		List<CommonListItem> items = this.getItems();

		boolean selected = settingItem == selectAllItem;

		for (CommonListItem item : items) {
			if (item instanceof BaseFileItem) {
				BaseFileItem fileItem = (BaseFileItem) item;
				fileItem.setSelected(selected);
			}
		}

		items = this.getItems();
		items.set(0, settingItem == selectAllItem ? quitSelectAllItem : selectAllItem);
		this.refresh();
	}

	@Override
	public void onItemSelected(CommonListItem commonItem) {
		if (commonItem instanceof BaseFileItem) {
			BaseFileItem item = (BaseFileItem) commonItem;
			if (multiMode) {
				// toggleSelected returns the new state. Unchecking any file puts selectAllItem
				// back at index 0, since not everything is selected any more, and the spoken count
				// is taken after the toggle.
				boolean checked = item.toggleSelected();
				if (!checked) {
					this.getItems().set(0, selectAllItem);
				}
				this.refresh();
				SpeechManager.getInstance().speak((checked ? "  选中" : "  取消选中") + item.getName() + ",共" + this.selectedCount() + "项已选中");
			} else {
				openFile(item);
			}
		}
	}

	@Override
	public void loadItems(List<CommonListItem> items) {
		// Every reload leaves multi mode and clears each file's multi flag; no header is added
		// here, so toggleMultiMode is what inserts one.
		multiMode = false;
		if (sortType != FileOperations.getClassifyFileSortType()) {
			sortType = FileOperations.getClassifyFileSortType();
			// Sorts by BaseFileItem's natural order, and only when the stored setting differs from
			// the one last applied.
			Collections.sort(files);
		}

		for (BaseFileItem file : files) {
			file.setMultiMode(multiMode);
		}
		items.addAll(files);
	}

	@Override
	protected void showActions(BaseFileItem sourceFile) {
		FileAction[] actions;

		// Dual-SIM devices get a separate ringtone action for each SIM instead of the single
		// BE_RINGTONE; the two lists are otherwise the same.
		if (AppContextHolder.isDualSimDevice()) {
			actions = new FileAction[]{FileAction.RUN, FileAction.DECOMPRESS, FileAction.OPEN,
					FileAction.OPEN_WITH, FileAction.OPEN_WITH_DMBOOK, FileAction.OPEN_WITH_DMNOTE, FileAction.OPEN_WITH_DMEditor, FileAction.OCR, FileAction.EFFECT_THEME, FileAction.DELETE, FileAction.COYP, FileAction.MOVE,
					FileAction.PASTE, FileAction.SEND, FileAction.COMPRESS, FileAction.ATTRIBUTE, FileAction.RENAME, FileAction.BE_RINGTONE_SIM1, FileAction.BE_RINGTONE_SIM2, FileAction.BE_SMS_RINGTONE,
					FileAction.OPENDIR, FileAction.REMOVE_ALLAPP};
		} else {
			actions = new FileAction[]{FileAction.RUN, FileAction.DECOMPRESS, FileAction.OPEN,
					FileAction.OPEN_WITH, FileAction.OPEN_WITH_DMBOOK, FileAction.OPEN_WITH_DMNOTE, FileAction.OPEN_WITH_DMEditor, FileAction.OCR, FileAction.EFFECT_THEME, FileAction.DELETE, FileAction.COYP, FileAction.MOVE,
					FileAction.PASTE, FileAction.SEND, FileAction.COMPRESS, FileAction.ATTRIBUTE,
					FileAction.RENAME, FileAction.BE_RINGTONE, FileAction.BE_SMS_RINGTONE, FileAction.OPENDIR, FileAction.REMOVE_ALLAPP};
		}

		// APK items also pass the full snapshot to FileItemPage; other items pass only themselves.
		if (sourceFile instanceof ApkFileItem) {
			activity.pushPage(new FileItemPage(activity, this, sourceFile, files, actions));
		} else {
			activity.pushPage(new FileItemPage(activity, this, sourceFile, actions));
		}
	}

	@Override
	public boolean removeMissingFiles(List<BaseFileItem> itemsToRemove) {
		for (BaseFileItem file : itemsToRemove) {
			if (!file.getFile().exists()) {
				files.remove(file);
			}
		}
		return files.isEmpty();
	}

	/**
	 * Maps the category to its title string, and any category not listed falls back to the generic
	 * file manager label.
	 */
	@Override
	public String getTitle() {
		if (category == FileCategory.AUDIO_MUSIC) {
			return this.activity.getString(R.string.musiclistview);
		} else if (category == FileCategory.BOOK) {
			return this.activity.getString(R.string.booklistview);
		} else if (category == FileCategory.COMPRESSED) {
			return this.activity.getString(R.string.compressionfilelistview);
		} else if (category == FileCategory.PHOTO) {
			return this.activity.getString(R.string.photolistview);
		} else if (category == FileCategory.VIDEO) {
			return this.activity.getString(R.string.videolistview);
		} else if (category == FileCategory.FILE) {
			return this.activity.getString(R.string.searchfilelistview);
		} else if (category == FileCategory.FOLDER) {
			return this.activity.getString(R.string.searchfilelistviews);
		} else if (category == FileCategory.APK) {
			return this.activity.getString(R.string.apklistview);
		} else {
			return this.activity.getString(R.string.filemanager_w);
		}
	}

	/**
	 * Flips the mode, marks every file row with it, adds the header on entry and removes whichever
	 * header is present on exit, then redraws and announces the new mode.
	 */
	@Override
	public void toggleMultiMode() {
		List<CommonListItem> items = getItems();

		multiMode = !multiMode;
		for (CommonListItem listItem : items) {
			if (listItem instanceof BaseFileItem) {
				BaseFileItem item = (BaseFileItem) listItem;
				item.setMultiMode(multiMode);
			}
		}
		// Row 0 must hold the select-all item exactly while multi mode is on, since other methods
		// replace index 0; after select all it holds the deselect-all item instead.
		if (multiMode) {
			items.add(0, selectAllItem);
		} else {
			items.remove(selectAllItem);
			items.remove(quitSelectAllItem);
		}
		this.refresh();
		SpeechManager.getInstance().speakToEnd(multiMode ? "切换到多选模式" : "退出多选模式");
	}
}
