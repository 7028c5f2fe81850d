/*
 * A menu page of actions on one file item or a batch of items, pushed over a file list. loadItems
 * asks each offered FileAction for its row, and onSubItemClick maps the clicked row's index back
 * to an action by ordinal. Open enters a FolderBrowser for folders or sends a view intent for
 * files; copy and move put the items on the shared clipboard. Rename and delete go through
 * dialogs, and the attribute action speaks and toasts size, type and name. Single-item actions
 * work on target, while copy, move and batch delete work on items.
 */
package com.elvator.filemanager;

import androidx.documentfile.provider.DocumentFile;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import app.dialog.BaseDialog;
import app.dialog.ConfirmDialog;
import app.dialog.InputDialog;

import com.elvator.common.CommonListItem;
import com.elvator.common.PersistentMap;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPageHandler;

import java.util.ArrayList;
import java.util.List;

public class FileOperationMenu extends ListPageHandler {
	/**
	 * The list page this menu was opened from; when a folder is opened, it may be told to skip its
	 * next reload.
	 */
	private final BaseFileList2 parentList;
	/**
	 * The first entry of items; single-item actions and the title use it.
	 */
	private final FileItem2 target;
	private final FileAction[] actions;
	private final List<FileItem2> items = new ArrayList<FileItem2>();
	/**
	 * True only when the list constructor receives more than one item; it selects the batch
	 * wording for delete and for the title.
	 */
	private final boolean multiple;
	
	public FileOperationMenu(final CommonListActivity activity,
			final BaseFileList2 parentList,
			final FileItem2 target, 
			final FileAction... actions) {
		super(activity);
		this.parentList = parentList;
		this.target = target;
		this.items.add(target);
		this.actions = actions;
		multiple = false;
	}
	
	public FileOperationMenu(final CommonListActivity activity,
			final BaseFileList2 parentList,
			final List<FileItem2> selectedItems, 
			final FileAction... actions) {
		super(activity);
		this.parentList = parentList;
		this.target = selectedItems.get(0);
		this.items.addAll(selectedItems);
		this.actions = actions;
		multiple = selectedItems != null && selectedItems.size() > 1;
	}
	
	public static void openFileOrFolder(final CommonListActivity activity, final FileItem2 target) {
		if (target.getFileType() == FileCategory.FOLDER) { // 对于目录进入下一层查看
			activity.pushPage(new FolderBrowser(activity, target));
		} else {
			try {
				final DocumentFile file = target.getFile();
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// Any failure to start the activity, such as no app handling the type, lands in
				// the catch block and is spoken to the user.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
				intent.setDataAndType(SafUtils.toDocumentUri(file), target.getMimeType());
				intent.putExtra("title", file.getName());
				intent.putExtra("isLocal", true);
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				SpeechManager.getInstance().speak("尚未找到打开此类文件的应用程序,您可以尝试在青禾市场上查找并下载安装所需的应用程序。");
			}
		}
		
	}

	private void showInfo() {
		final DocumentFile file = target.getFile();
		StringBuilder s = new StringBuilder();
		// Spoken and shown in the order size, type label, name, separated by commas.
		s.append(FileUtils.formatSize(FileOperations.getNodeSize(file)));
		s.append(",");
		s.append(target.getTypeLabel());
		s.append(",");
		s.append(target.getName());
		SpeechManager.getInstance().speak("[n2]" + s.toString());
		Toast.makeText(activity, s.toString(), Toast.LENGTH_SHORT).show();
	}
	
	private void confirmDelete() {
		final String text;
		if (multiple) {
			text = "确定要删除所有选中文件吗？";
		} else {
			if (target.getFile().isDirectory()) {
				text = "确定要删除目录" + target.getName() + "和该目录下的所有文件吗？";
			} else {
				text = "确定要删除文件" + target.getName() + "吗？";	
			}
		}
		ConfirmDialog.showConfirm(activity, text, 
				// 删除文件监听器
				new BaseDialog.CloseListener() {
					@Override
					public void onClose(boolean result) {
						if (result) {
							boolean deleted = false;
							if (multiple) {
								// In multi mode success is spoken only when every item was deleted.
								deleted = true;
								for (FileItem2 item : items) {
									// delete() is evaluated first, so every item is attempted even
									// after an earlier failure.
									deleted = item.getFile().delete() && deleted;
								}
							} else {
								deleted = target.getFile().delete();	
							}
							SpeechManager.getInstance().speakToEnd(deleted ? "删除成功" : "删除失败");
							activity.goBack();

							// If this menu's own row list is empty after the first goBack, a
							// second goBack leaves one more page.
							if (getItems().isEmpty()) {
								activity.goBack();
							}
						}
					}
				});
	}
	
	private void promptRename() {
		final String fileName = target.getName();
		// The extension is kept out of the edit field unless AllowChangeFileSuffix is on, the
		// entry is not a file, or the name has no dot. For example, "report.doc" is offered as
		// "report", and entering "summary" renames the file to "summary.doc".
		final String baseName = PersistentMap.
				getInstance().getBoolean("AllowChangeFileSuffix", false) || 
				!target.getFile().isFile() || fileName.lastIndexOf(".") == -1 ?
				fileName : fileName.substring(0, fileName.lastIndexOf("."));
		InputDialog.showInput(this, activity.getString(R.string.input_newfile_name), baseName, InputType.TYPE_CLASS_TEXT, InputDialog.defaultValidator, 
				new InputDialog.ResultListener() {
			@Override
			public void onResult(final String result) {
				// When the text is left unchanged, nothing is renamed and the page stays open.
				if (!TextUtils.equals(result, baseName)) {
					// The hidden extension (the rest of the old name) is put back after the new name.
					if (target.getFile().renameTo(result + fileName.substring(baseName.length()))) {
						// Re-reads the cached name from the file object after a successful rename.
						target.setFile(target.getFile());
					}
					activity.goBack();
				}
			}
		});
	}

	@Override
	public void onSubItemClick(final SettingItem item) {
		if (item instanceof ToggleOption) {
			((ToggleOption) item).toggleValue(this);
		} else {
			FileAction action = null;
			for (FileAction act : actions) {
				// The clicked row's index is matched against the ordinal of each offered action.
				if (item.index == act.ordinal()) {
					action = act;
					break;
				}
			}
			switch (action) {
			case OPEN:
				// For a folder, this menu is popped first and the parent is told to skip its
				// reload, so the new FolderBrowser is pushed over the unchanged list.
				if(target.getFileType() == FileCategory.FOLDER) {
					if (parentList instanceof FolderBrowser) {
						((FolderBrowser) parentList).skipNextLoad();
					}
					activity.goBack();
				}
				openFileOrFolder(activity, target);
				return;
			case MOVE:
			case COYP:
				// Move and copy share one clipboard call with a flag; the spoken confirmation
				// reuses the clicked row's name.
				boolean copy = action == FileAction.COYP;
				FileItemPage.setClipboard(copy, items);
				SpeechManager.getInstance().speakToEnd("已" + item.itemName);
				activity.goBack();
				return;
			case RENAME:
				promptRename();
				return;
			case DELETE:
				confirmDelete();
				return;
			case ATTRIBUTE:
				showInfo();
				return;
			default:;
			} 
		}
	}

	@Override
	public void loadItems(final List<CommonListItem> itemList) {
		for (final FileAction action : actions) {
			final SettingItem item = action.createFolderMenuItem(activity, target, multiple);
			// Actions that return no row for this target or batch are left out of the menu.
			if (item != null) {
				itemList.add(item);
			}
		}
	}

	@Override
	public String getTitle() {
		// The file-menu title is used for batches and non-directories, and the folder-menu title
		// otherwise.
		return multiple || !target.getFile().isDirectory() ? 
				activity.getString(R.string.fileoperatemenu_w) : activity.getString(R.string.diroperatemenu_w);
	}
}
