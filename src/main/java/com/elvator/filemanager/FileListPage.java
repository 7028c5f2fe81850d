/*
 * Shows one folder as a list whose first row is the folder itself, used as a header, followed by
 * its sorted visible children, optionally limited to one file category. Choosing the header opens
 * an action page whose actions depend on the list mode. Choosing a child either opens it or, in
 * multi-select mode, toggles its selection. Multi-select mode swaps the header at index 0 for a
 * select-all toggle row, and the selection and toggle code overwrite index 0, so that slot must
 * hold the header or one of the two toggle rows.
 */
package com.elvator.filemanager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elvator.common.AppContextHolder;
import com.elvator.common.CommonListItem;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FileListPage extends BaseFileList {

    /**
     * Chooses which action set the header page offers; it does not affect how children are loaded.
     */
    private final ListMode listMode;
    private final BaseFileItem rootItem;
    /**
     * True only while the last row chosen was the header; removeMissingFiles returns it, and the
     * child-action and menu paths clear it.
     */
    private boolean headerSelected;
    /**
     * Null means no filter; otherwise a normal directory listing keeps only children of this
     * category.
     */
    private final FileCategory typeFilter;
    /**
     * One-shot flag set by requestSkipRefresh; the next loadItems call clears it and adds nothing.
     */
    private boolean skipRefresh = false;

    /**
     * Normal mode with no category filter.
     */
    public FileListPage(CommonListActivity activity, BaseFileItem file) {
        this(activity, file, ListMode.NORMAL, null);
    }

    public FileListPage(CommonListActivity activity, BaseFileItem file, ListMode listMode) {
        this(activity, file, listMode, null);
    }

    public FileListPage(CommonListActivity activity, BaseFileItem file, ListMode listMode, FileCategory type) {
        super(activity);
        // The root item hides its child count while this page shows it as the header.
        // hasUnsavedChanges() shows the count again when the page is left.
        file.setShowCount(false);
        rootItem = file;
        this.listMode = listMode;
        this.typeFilter = type;
    }

    /**
     * Handles the select-all and quit-select-all rows. Choosing select-all marks every file row
     * selected, and any other sub-item clears them all. Slot 0 is then swapped to the opposite row
     * so the next press undoes the action; for example, pressing select-all with five files
     * selects all five and leaves quit-select-all at the top.
     */
    @Override
    public void onSubItemClick(SettingItem subItem) {
        List<CommonListItem> items = getItems();
        boolean selected = subItem == selectAllItem;
        for (CommonListItem item : items) {
            if (item instanceof BaseFileItem) {
                ((BaseFileItem) item).setSelected(selected);
            }
        }
        items = getItems();
        items.set(0, subItem == selectAllItem ? quitSelectAllItem : selectAllItem);
        refresh();
    }

    @Override
    public void onItemSelected(CommonListItem item) {
        // Remembered so removeMissingFiles can later report whether the header was the item chosen
        // last.
        headerSelected = (item == rootItem);
        if (headerSelected) {
            FileItemPage page;
            // The SD root offers only paste, new folder and scan; search results add OPENDIR to
            // the normal set.
            if (listMode == ListMode.SDROOT) {
                page = new FileItemPage(activity, this, rootItem, new FileAction[]{
                        FileAction.PASTE,
                        FileAction.MKDIR,
                        FileAction.SCAN});
            } else if (listMode == ListMode.SEARCH) {
                page = new FileItemPage(activity, this, rootItem, new FileAction[]{
                        FileAction.PASTE,
                        FileAction.DELETE,
                        FileAction.COYP,
                        FileAction.MOVE,
                        FileAction.COMPRESS,
                        FileAction.ATTRIBUTE,
                        FileAction.RENAME,
                        FileAction.MKDIR,
                        FileAction.SCAN,
                        FileAction.OPENDIR,
                        FileAction.RM_QUICK_ACCESS,
                        FileAction.ADD_QUICK_ACCESS});
            } else { //NORMAL
                page = new FileItemPage(activity, this, rootItem, new FileAction[]{
                        FileAction.PASTE,
                        FileAction.DELETE,
                        FileAction.COYP,
                        FileAction.MOVE,
                        FileAction.COMPRESS,
                        FileAction.ATTRIBUTE,
                        FileAction.RENAME,
                        FileAction.MKDIR,
                        FileAction.SCAN,
                        FileAction.RM_QUICK_ACCESS,
                        FileAction.ADD_QUICK_ACCESS});
            }
            activity.pushPage(page);
        } else if (item instanceof BaseFileItem) {
            BaseFileItem fileItem = (BaseFileItem) item;
            if (multiMode) {
                boolean selected = fileItem.toggleSelected();
                // Deselecting any file means not all files are selected, so slot 0 goes back to
                // select-all even if it showed quit-select-all.
                if (!selected) {
                    getItems().set(0, selectAllItem);
                }
                refresh();
                // Speaks the new state, the file name and the running total from selectedCount,
                // after the list has been refreshed.
                SpeechManager.getInstance().speak("  " + (selected ? "选中" : "取消选中") + fileItem.getDisplayName() + ",共" + selectedCount() + "项已选中");
            } else {
                openFile(fileItem);
            }
        }
    }

    /**
     * Sends the header to its action page instead of the base class's open behaviour.
     */
    @Override
    protected void openFile(BaseFileItem fileItem) {
        if (fileItem == this.rootItem) {
            this.onItemSelected(fileItem);
        } else {
            super.openFile(fileItem);
        }
    }

    /**
     * Fills the list with the header first and then the folder's children.
     */
    @Override
    public void loadItems(List<CommonListItem> items) {
        // Consumes the skip request: the list passed in is left as it is and the flag is reset, so
        // only one load is skipped.
        if (skipRefresh) {
            skipRefresh = false;
            return;
        }
        // Every reload starts outside multi-select mode, which matches the header being put back
        // in slot 0 below.
        multiMode = false;
        File[] files;
        File dir = this.rootItem.getFile();
        // listFiles returns null when the folder cannot be read, and that case falls through to
        // the package-based listing below.
        if ((files = dir.listFiles(FileUtils.visibleFilter)) != null) {
            for (File file : files) {
                BaseFileItem fileItem = new BaseFileItem(file);
                if (typeFilter == null || fileItem.getCategory() == typeFilter) {
                    items.add(fileItem);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && SafUtils.isAndroidDataFile(dir)) {
            // When listing the Android data folder fails on Android 13 or later, children are
            // rebuilt from installed package names and kept only where such a subfolder exists;
            // the category filter is not applied here.
            PackageManager pm = FileManagerActivity.instance.getPackageManager();
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfoList) {
                File file = new File(dir, packageInfo.packageName);
                if (file.exists()) {
                    items.add(new BaseFileItem(file));
                }
            }
        }
        // Sorting happens before the header is inserted, so the header stays first and is not
        // ordered with its children.
        Collections.sort(items);
        items.add(0, this.rootItem);
    }

    @Override
    public void onMenuAction() {
        // Clears the header flag so removeMissingFiles reports false for actions started from the
        // menu.
        headerSelected = false;
        super.onMenuAction();
    }

    /**
     * Builds the action page for one child file. Dual-SIM devices get a ringtone action for each
     * SIM in place of the single ringtone action; the two lists are otherwise the same.
     */
    @Override
    protected void showActions(BaseFileItem fileItem) {
        headerSelected = false;
        FileAction[] subItems;
        if (AppContextHolder.hasDualSim()) {
            subItems = new FileAction[]{
                    FileAction.OPEN,
                    FileAction.OPEN_WITH,
                    FileAction.OPEN_WITH_DMBOOK,
                    FileAction.OPEN_WITH_DMNOTE,
                    FileAction.OPEN_WITH_DMEditor,
                    FileAction.OCR,
                    FileAction.EFFECT_THEME,
                    FileAction.DECOMPRESS_IN,
                    FileAction.DECOMPRESS_TO,
                    FileAction.DELETE,
                    FileAction.COYP,
                    FileAction.MOVE,
                    FileAction.PASTE,
                    FileAction.SEND,
                    FileAction.COMPRESS,
                    FileAction.ATTRIBUTE,
                    FileAction.RENAME,
                    FileAction.BE_RINGTONE_SIM1,
                    FileAction.BE_RINGTONE_SIM2,
                    FileAction.BE_SMS_RINGTONE,
                    FileAction.RM_QUICK_ACCESS,
                    FileAction.ADD_QUICK_ACCESS
            };
        } else {
            subItems = new FileAction[]{
                    FileAction.OPEN,
                    FileAction.OPEN_WITH,
                    FileAction.OPEN_WITH_DMBOOK,
                    FileAction.OPEN_WITH_DMNOTE,
                    FileAction.OPEN_WITH_DMEditor,
                    FileAction.OCR,
                    FileAction.EFFECT_THEME,
                    FileAction.DECOMPRESS_IN,
                    FileAction.DECOMPRESS_TO,
                    FileAction.DELETE,
                    FileAction.COYP,
                    FileAction.MOVE,
                    FileAction.PASTE,
                    FileAction.SEND,
                    FileAction.COMPRESS,
                    FileAction.ATTRIBUTE,
                    FileAction.RENAME,
                    FileAction.BE_RINGTONE,
                    FileAction.BE_SMS_RINGTONE,
                    FileAction.RM_QUICK_ACCESS,
                    FileAction.ADD_QUICK_ACCESS
            };
        }
        activity.pushPage(new FileItemPage(activity, this, fileItem, subItems));
    }

    /**
     * Returns true only when the header was chosen last; the list of missing files is not used
     * here.
     */
    @Override
    public boolean removeMissingFiles(List<BaseFileItem> missingFiles) {
        return headerSelected;
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.filemanager_w);
    }

    public enum ListMode {NORMAL, SDROOT, SEARCH}

    /**
     * Runs the base check after turning the count back on, so the count is restored whatever the
     * base check returns.
     */
    @Override
    public boolean hasUnsavedChanges() {
        rootItem.setShowCount(true);
        return super.hasUnsavedChanges();
    }

    @Override
    public void toggleMultiMode() {
        List<CommonListItem> items = getItems();
        // A list holding only the header has no files to select, so the mode is not entered.
        if (items.size() <= 1) return;
        multiMode = !multiMode;
        for (CommonListItem item : items) {
            // The header is skipped; below it is replaced by select-all in slot 0 on entry and put
            // back on exit.
            if (item != rootItem && item instanceof BaseFileItem) {
                ((BaseFileItem) item).setMultiMode(multiMode);
            }
        }
        // On exit, slot 0 goes back to the header even when it showed quit-select-all.
        items.set(0, multiMode ? selectAllItem : rootItem);
        refresh();
        SpeechManager.getInstance().speakToEnd(multiMode ? "切换到多选模式" : "退出多选模式");
    }

    public void requestSkipRefresh() {
        skipRefresh = true;
    }
}
