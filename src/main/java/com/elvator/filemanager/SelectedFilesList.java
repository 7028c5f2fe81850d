/*
 * A list page showing a fixed set of file items passed in, with the same multi-select behaviour as
 * FolderBrowser but no root row. Multi mode inserts the select-all option at row 0, and leaving
 * multi mode removes whichever option is there. Opening an item marks the list as filtered, so the
 * next load keeps only entries that still exist and drops the rest from files permanently.
 */
package com.elvator.filemanager;

import com.elvator.common.CommonListItem;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 显示所选中的多个文件
 */
public class SelectedFilesList extends BaseFileList2 {

	/**
	 * A separate list holding the passed items, so removals here leave the caller's list unchanged
	 * while the item objects stay shared.
	 */
	private final List<FileItem2> files = new ArrayList<FileItem2>();
	/**
	 * Set when an operation menu opens from this page, so the next load drops files where exists() is
	 * false.
	 */
	private boolean filtered = false;
	
	public SelectedFilesList(CommonListActivity activity, List<FileItem2> selectedFiles) {
		super(activity);
		files.addAll(selectedFiles);
	}

	@Override
	public void onSubItemClick(final SettingItem item) {
		final List<CommonListItem> itemList = getItems();
		final boolean selectAll = (item == selectAllOption);
		for (CommonListItem listItem : itemList) {
			if (listItem instanceof FileItem2) {
				((FileItem2) listItem).setSelected(selectAll);
			}						
		}
		// In multi mode row 0 holds an option row, so it is replaced by the other option.
		itemList.set(0, item == selectAllOption ? quitSelectAllOption : selectAllOption);
		refresh();
	}
	
	@Override
	public void onItemSelected(final CommonListItem item) {
		if (!(item instanceof FileItem2)) {
			return;
		} else {
			final FileItem2 fileItem = (FileItem2) item;
			if (multiMode) {
				final boolean select = fileItem.toggleSelected();
				// Deselecting any item sets row 0 back to select-all.
				if (!select) {
					getItems().set(0, selectAllOption);
				}
				refresh();
				SpeechManager.getInstance().speak((select ? "  选中" : "  取消选中") + fileItem.getName() + ",共" + getSelectedCount() + "项已选中");
			} else {				
				openItem(fileItem);
			}
		}
	}
	
	@Override
	protected void openItem(final FileItem2 fileItem) {
		this.filtered = true;
		final FileAction[] actions = {FileAction.OPEN, FileAction.DELETE, FileAction.COYP,
				FileAction.MOVE, FileAction.ATTRIBUTE};
		activity.pushPage(new FileOperationMenu(activity, this, fileItem, actions));
	}
	
	@Override
	public void loadItems(final List<CommonListItem> itemList) {
		multiMode = false;
		if (filtered) {
			filtered = false;
			 Iterator<FileItem2> it = files.iterator();
			 while (it.hasNext()) {
				 final FileItem2 file = it.next();
				 if (file.getFile().exists()) {
					 // multiMode was just cleared, so each surviving item leaves multi mode and
					 // loses its selection.
					 file.setMultiMode(multiMode);
					 itemList.add(file);
				 } else {
					 it.remove();
				 }
			 }
		} else {
			// Unfiltered loads reuse the items exactly as they are, including their selection
			// flags.
			itemList.addAll(files);
		}
	}

	@Override
	public String getTitle() {
		return activity.getString(R.string.filemanager_w);
	}

	@Override
	public void toggleMultiSelect() {
		final List<CommonListItem> itemList = getItems();
		multiMode = !multiMode;
		for (CommonListItem item : itemList) {
			if (item instanceof FileItem2) {
				((FileItem2) item).setMultiMode(multiMode);
			}
		}
		if (multiMode) {
			// Unlike FolderBrowser, the option row is inserted above the items rather than
			// replacing row 0.
			itemList.add(0, selectAllOption);
		} else {
			// Row 0 holds either option, depending on the last select all / deselect all.
			itemList.remove(selectAllOption);
			itemList.remove(quitSelectAllOption);
		}
		refresh();
		SpeechManager.getInstance().speakToEnd(multiMode ? "切换到多选模式" : "退出多选模式");
	}
}
