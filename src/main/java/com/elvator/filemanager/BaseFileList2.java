/*
 * Shared base for file-list pages that keeps a multi-select flag and two option rows for selecting
 * or clearing all items, and handles the menu key. In single mode the menu key opens the
 * highlighted file item. In multi mode it collects every selected file item. With exactly one
 * selected it takes the same openItem path; with more it pushes a batch operation menu. Subclasses
 * implement openItem and toggleMultiSelect, and they flip multiMode and place the option rows
 * themselves.
 */
package com.elvator.filemanager;

import com.elvator.common.CommonListItem;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPageHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFileList2 extends ListPageHandler {

	public BaseFileList2(CommonListActivity activity) {
		super(activity);
	}

	/**
	 * Set by subclasses; while it is false, getSelectedCount returns 0 and onMenuAction ignores
	 * selection flags.
	 */
	protected boolean multiMode = false;
	/**
	 * Option row placed at the top of the list in multi mode; subclasses recognise a click on it
	 * by comparing identity with this instance.
	 */
	protected final SettingItem selectAllOption = new SettingItem(R.string.select_all, activity.getString(R.string.select_all)) {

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
	 * Counterpart row that replaces selectAllOption after a select-all, so one list position
	 * alternates between the two options.
	 */
	protected final SettingItem quitSelectAllOption = new SettingItem(R.string.quit_select_all, activity.getString(R.string.quit_select_all)) {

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
	
	@Override
	public void onMenuAction() {
		int pos;
		CommonListItem item;
		if (multiMode) {// 选择中列表的菜单
			List<FileItem2> selectedFiles = new ArrayList<FileItem2>();//选中的文件
			for (final CommonListItem listItem : getItems()) {
				if (listItem instanceof FileItem2) {
					final FileItem2 fileItem = (FileItem2) listItem;
					if (fileItem.isSelected()) {
						selectedFiles.add(fileItem);
					}
				}
			}
			if (!selectedFiles.isEmpty()) {// 存在选择文件进入操作界面动作
				// Two or more selected files get the batch menu with copy, move, delete and
				// compress; a single selected file goes through openItem, as in single mode.
				if (selectedFiles.size() != 1) {
					// 菜单设置
					final FileAction[] actions = {FileAction.COYP, FileAction.MOVE,
							FileAction.DELETE, FileAction.COMPRESS};
					activity.pushPage(new FileOperationMenu(activity, this, selectedFiles, actions));
				}else {
					item = selectedFiles.get(0);
					openItem((FileItem2) item);					
				}
			} else {
				SpeechManager.getInstance().speak("您还未选中任何文件或文件夹,请选择！");
			}
		} else if ((pos = activity.getSelectedPosition()) >= 0) {
			if ((item = getItems().get(pos)) instanceof FileItem2) {
				openItem((FileItem2) item);
			}
		} else {
			SpeechManager.getInstance().speak("没有选中项");
		}	
	}
	
	/**
	 * 对某个项目执行操作
	 * @param item 执行操作的项目
	 */
	protected abstract void openItem(FileItem2 item);
	
	
	/**
	 * 切换是否多选
	 */
	public abstract void toggleMultiSelect(); 
	
	/**
	 * Counts only file items; the option rows fail the instanceof test and are never counted.
	 */
	public int getSelectedCount() {
		int selected = 0;
		if (multiMode) {
			for (CommonListItem item : getItems()) {
				if (item instanceof FileItem2 && ((FileItem2) item).isSelected()) {
					selected++;
				}
			}
		}
		return selected;
	}
}
