/*
 * A two-row menu that chooses whether a keyword search looks for files (index 0) or folders (index
 * 1); a click closes the menu and starts the search with the stored keyword.
 */
package com.elvator.filemanager;

import com.elvator.common.CommonListItem;
import com.elvator.common.SettingItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPageHandler;

import java.util.List;

class SearchTypeMenu extends ListPageHandler {
	
	final String keyword;

	SearchTypeMenu(final ListPageHandler parent, final CommonListActivity activity, final String keyword) {
		super(activity);
		this.keyword = keyword;
	}

	@Override
	public void loadItems(final List<CommonListItem> itemList) {
		itemList.add(new SettingItem(0, "搜索文件"));
		itemList.add(new SettingItem(1, "搜索目录"));
	}
	
	@Override
	public void onSubItemClick(final SettingItem item) {
		activity.goBack();
		// Any index other than 0 searches for folders.
		SearchTask.startSearchWithKeyword(activity, item.index == 0 ? FileCategory.FILE : FileCategory.FOLDER, keyword);	
	}

	@Override
	public String getTitle() {
		return "搜索方式选择界面";
	}
}
