/*
 * A file list for one folder, with the folder itself as row 0 and its visible children sorted
 * below it. Selecting row 0 opens a menu of actions on the folder. Other rows open a per-file
 * menu, or in multi mode toggle their selection. toggleMultiSelect swaps row 0 between the folder
 * row and the select-all option, and a click on either option row swaps it for the other.
 * skipNextLoad lets FileOperationMenu suppress one reload when it opens a subfolder.
 */
package com.elvator.filemanager;

import androidx.documentfile.provider.DocumentFile;

import com.elvator.common.CommonListItem;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.ui.CommonListActivity;

import java.util.Collections;
import java.util.List;

/**
 * Page listing the contents of a folder opened
 * from the file operation menu
 */
public class FolderBrowser extends BaseFileList2 {
	private final FileItem2 rootItem;
	private boolean rootSelected;
	private boolean skipReload = false;
	
	public FolderBrowser(CommonListActivity activity, FileItem2 rootItem) {
		super(activity);
		// 根目录项不显示目录内文件数量
		rootItem.setShowCount(false);
		this.rootItem = rootItem;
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
		rootSelected = (item == rootItem);
		if (rootSelected) {
			// 对根目录进行操作
			final FileAction[] actions = {FileAction.DELETE, FileAction.COYP, 
					FileAction.MOVE, FileAction.ATTRIBUTE};
			activity.pushPage(new FileOperationMenu(activity, this, rootItem, actions));
		} else if (!(item instanceof FileItem2)) {
			return;
		} else {
			final FileItem2 fileItem = (FileItem2) item;
			if (multiMode) {
				final boolean select = fileItem.toggleSelected();
				if (!select) {
					// Deselecting any item sets row 0 back to select-all, because not every item
					// is selected any more.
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
		final FileAction[] actions = {FileAction.OPEN, FileAction.DELETE, FileAction.COYP,
				FileAction.MOVE, FileAction.ATTRIBUTE};
		activity.pushPage(new FileOperationMenu(activity, this, fileItem, actions));
	}

	@Override
	public void loadItems(final List<CommonListItem> itemList) {
		// A one-shot skip that keeps the current rows; multiMode is reset only on a full load.
		if (skipReload) {
			skipReload = false;
			return;
		}
		multiMode = false;
		final DocumentFile[] files = rootItem.getFile().listFiles();
		if (files != null) {
			for (final DocumentFile file : files) {
				if (FileFilter2.isFileVisible(file)) {
					itemList.add(new FileItem2(file));
				}
			}		
		}
		// Sorted before the root row is inserted, so the root stays first.
		Collections.sort(itemList);
		itemList.add(0, rootItem);
	}

	@Override
	public String getTitle() {
		return activity.getString(R.string.filemanager_w);
	}

	@Override
	public boolean hasUnsavedChanges() {
		// 恢复根目录的文件数量显示
		rootItem.setShowCount(true);
		return super.hasUnsavedChanges();
	}

	@Override
	public void toggleMultiSelect() {
		final List<CommonListItem> itemList = getItems();
		// A list holding only the root row has nothing to select.
		if (itemList.size() <= 1) {
			return;
		}
		multiMode = !multiMode;
		for (CommonListItem item : itemList) {
			// The root row never enters multi mode.
			if(item == rootItem) {
				continue;
			} else if (item instanceof FileItem2) {
				((FileItem2) item).setMultiMode(multiMode);
			}
		}
		itemList.set(0, multiMode ? selectAllOption : rootItem);
		refresh();
		SpeechManager.getInstance().speakToEnd(multiMode ? "切换到多选模式" : "退出多选模式");
	}
	
	public void skipNextLoad() {
		skipReload = true;
	}
}
