/*
 * Base class for the file list pages. It holds the multi-select flag and two header rows, select
 * all and deselect all, which subclasses put at index 0. It sends the menu action either to a
 * batch action page for several selected files or to a per-file page through showActions. Clicking
 * a file opens it, and compressed files go through decompression with request code 19. The list
 * reloads when that decompression activity returns OK. Subclasses supply toggleMultiMode and
 * showActions, and may override removeMissingFiles.
 */
package com.elvator.filemanager;

import android.app.Activity;
import android.content.Intent;

import com.elvator.common.CommonListItem;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPageHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFileList extends ListPageHandler {

	/**
	 * When true, onMenuAction and selectedCount read each file row's selected flag; otherwise both
	 * ignore it.
	 */
	protected boolean multiMode = false;

	/**
	 * Header row shown at index 0 in multi mode. Field initializers run after super(activity), so
	 * activity is read only after the superclass constructor has finished.
	 */
	protected final SettingItem selectAllItem = new SettingItem(R.string.select_all, activity.getString(R.string.select_all)) {

		@Override
		public boolean isInMultiMode() {
			return true;
		}

		@Override
		public boolean isLongClickable() {
			return true;
		}

		@Override
		public boolean isMultiSelectable() {
			return true;
		}
	};

	/**
	 * Takes selectAllItem's place at index 0 once every file has been selected.
	 */
	protected final SettingItem quitSelectAllItem = new SettingItem(R.string.quit_select_all, activity.getString(R.string.quit_select_all)) {

		@Override
		public boolean isInMultiMode() {
			return true;
		}

		@Override
		public boolean isLongClickable() {
			return true;
		}

		@Override
		public boolean isMultiSelectable() {
			return true;
		}
	};

	public BaseFileList(CommonListActivity activity) {
		super(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 19, the code openFile hands to decompressFile,
		// reloads the items through run() and then redraws the adapter.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 19) {
				run();
				activity.getAdapter().notifyDataSetChanged();
			}
		}
	}

	public abstract void toggleMultiMode();

	protected void openFile(BaseFileItem item) {
		if (item.getCategory() == FileCategory.COMPRESSED) {
			FileItemPage.decompressFile(activity, item, 19);
		} else {
			FileItemPage.openFile(activity, item);
		}
	}

	protected abstract void showActions(BaseFileItem item);

	/**
	 * The default keeps every item and returns false; FileCategoryList overrides it and returns
	 * true when its list has become empty.
	 */
	public boolean removeMissingFiles(List<BaseFileItem> itemsToRemove) {
		return false;
	}

	@Override
	public void onMenuAction() {
		// In multi mode the selected file rows are gathered: none gives a spoken prompt, exactly
		// one gets the same per-file page as normal mode, and two or more get a batch page
		// offering only copy, move, delete and compress.
		if (multiMode) {
			List<BaseFileItem> selected = new ArrayList<BaseFileItem>();
			for (CommonListItem item : getItems()) {
				if (item instanceof BaseFileItem) {
					BaseFileItem baseFileItem = (BaseFileItem) item;
					if (baseFileItem.isSelected()) {
						selected.add(baseFileItem);
					}
				}
			}
			if (!selected.isEmpty()) {
				if (selected.size() != 1) {
					FileAction[] actions = new FileAction[]{FileAction.COYP, FileAction.MOVE, FileAction.DELETE, FileAction.COMPRESS};
					activity.pushPage(new FileItemPage(activity, this, selected, actions));
				} else {
					showActions(selected.get(0));
				}
			} else {
				SpeechManager.getInstance().speak("您还未选中任何文件或文件夹,请选择！");
			}
		} else {
			// Outside multi mode the focused adapter position is used; a negative value means no
			// row is focused and a prompt is spoken instead.
			int adapterIndex = activity.getSelectedPosition();
			if (adapterIndex >= 0) {
				// The adapter position indexes getItems directly, and the instanceof check skips
				// header rows that are not files.
				CommonListItem item = getItems().get(adapterIndex);
				if (item instanceof BaseFileItem) {
					showActions((BaseFileItem) item);
				}
			} else {
				SpeechManager.getInstance().speak("没有选中项");
			}
		}
	}

	/**
	 * Counts only in multi mode, so outside it the result is 0 even if some items still carry a
	 * selected flag.
	 */
	public int selectedCount() {
		int count = 0;
		if (multiMode) {
			for (CommonListItem item : getItems()) {
				if (item instanceof BaseFileItem) {
					BaseFileItem baseFileItem = (BaseFileItem) item;
					if (baseFileItem.isSelected()) {
						count++;
					}
				}
			}
		}
		return count;
	}
}
