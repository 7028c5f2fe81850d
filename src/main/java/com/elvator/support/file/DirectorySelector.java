/*
 * Activity that lets the user pick a writable directory by browsing list pages. onCreate pushes a
 * StorageListing of external storage roots. Choosing a root pushes a DirectoryListing, and each
 * subdirectory entry pushes a further DirectoryListing for that folder. The first entry on every
 * DirectoryListing returns the shown folder's absolute path under the "FilePathName" extra with
 * RESULT_OK and finishes the activity.
 */
package com.elvator.support.file;

import android.content.Intent;
import android.os.Bundle;

import app.hardware.StorageUtils;
import app.util.SpeechUtils;

import com.elvator.common.CommonListItem;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ActionItem.OnActionListener;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPageHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DirectorySelector extends CommonListActivity {

    public class DirectoryListing extends ListPageHandler {

        final File directory;

        public DirectoryListing(CommonListActivity activity, File directory) {
            super(activity);
            this.directory = directory;
        }

        @Override
        public String getTitle() {
            return "当前目录:" + directory.getName();
        }

        @Override
        public void loadItems(List<CommonListItem> items) {

            final List<File> subDirs = listSubDirectories(directory);
            // The select-this-folder entry is added before the null or empty check, so a folder
            // with no writable subfolders can still be chosen.
            items.add(new ActionItem("选择此目录", new OnActionListener() {
                @Override
                public void onAction(ActionItem item) {
                    Intent intent = new Intent();
                    intent.putExtra("FilePathName", directory.getAbsolutePath());
                    DirectorySelector.this.setResult(RESULT_OK, intent);
                    DirectorySelector.this.finish();
                }
            }));
            if (SpeechUtils.isNullOrEmpty(subDirs)) {
                return;
            }
            // Entries keep the order produced by listSubDirectories, so the page follows the name
            // sort applied there.
            for (int i = 0; i < subDirs.size(); i++) {
                final File file = subDirs.get(i);
                ActionItem actionItem = new ActionItem(file.getName(),
                        new OnActionListener() {
                            @Override
                            public void onAction(ActionItem item) {
                                pushPage(new DirectoryListing(activity, file));
                            }
                        });
                items.add(actionItem);
            }
        }
    }
    public class StorageListing extends ListPageHandler {

        final String[] paths;

        public StorageListing(CommonListActivity activity, String[] paths) {
            super(activity);
            this.paths = paths;
        }

        @Override
        public String getTitle() {
            return "请选择扩展存储卡";
        }

        @Override
        public void loadItems(List<CommonListItem> items) {
            // The card number counts only the roots that are shown: for paths a, b, c where b does
            // not exist, the labels are 存储卡1 for a and 存储卡2 for c.
            int i = 1;
            for (String path : paths) {
                final File file = new File(path);
                // Skips paths that do not exist or that report no total space, so such entries in
                // paths produce no item.
                if (!file.exists() || file.getTotalSpace() <= 0) {
                    continue;
                }
                ActionItem actionItem = new ActionItem("存储卡" + i++,
                        new OnActionListener() {
                            @Override
                            public void onAction(ActionItem item) {
                                pushPage(new DirectoryListing(activity, file));
                            }
                        });
                items.add(actionItem);
            }
        }
    }

    private final FilenameFilter directoryFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            File sel = new File(dir.getAbsolutePath() + File.separator
                    + filename);
            // Keeps an entry only if it is a directory that is not hidden and that canWrite
            // reports as writable.
            return ((!sel.isHidden()) && (sel.isDirectory()) && sel.canWrite());
        }
    };

    private List<File> listSubDirectories(File dir) {
        // Returns null when listFiles fails, and loadItems then shows the page the same way as for
        // an empty folder.
        if (dir.listFiles(directoryFilter) == null) {
            return null;
        }
        List<File> fileList = Arrays.asList(dir.listFiles(directoryFilter));
        // Arrays.asList wraps the listed array, so the sort reorders it in place. Since only
        // directories pass the filter, the type checks tie and the order falls to a case-sensitive
        // String.compareTo on names; for example, "B" sorts before "a".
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

        hintText = "选择目录界面,右滑选择当前目录";

        String[] storages = StorageUtils.getExternalStoragePaths(this, false);
        pushPage(new StorageListing(this, storages));
    }
}
