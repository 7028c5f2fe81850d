/*
 * Searches MediaStore behind a progress dialog and pushes a FileCategoryList page with the
 * results. startSearchWithKeyword builds a task and hands searchCallback to executeTask. onTaskRun
 * queries the content resolver and fills the callback's result list. It returns -1 when nothing
 * was found and 200 otherwise. onTaskFailed speaks a no-result message, and shouldSkipSuccessToast
 * pushes the results page. A keyword, when given, replaces the category's extension filter, but
 * the category still picks which table is queried.
 */
package com.elvator.filemanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.dialog.TaskCallback;
import app.dialog.TaskProgressDialog;

import com.elvator.common.SpeechManager;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTask extends TaskProgressDialog {
    private final CommonListActivity activity;
    private final FileCategory category;
    private final String keyword;
    private final TaskCallback searchCallback = new TaskCallback() {
        // The list belongs to the callback, so each task instance collects into its own list.
        private final List<BaseFileItem> results = new ArrayList<BaseFileItem>();

        @SuppressLint("DefaultLocale")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public Integer onTaskRun(TaskProgressDialog progressDialog) {
            Cursor cursor = null;
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            StringBuilder selection = new StringBuilder();
            String[] selectionArgs = null;
            // The keyword is lowercased and wrapped in %…% as a bound argument, matched against
            // the lowercased full path. With neither a keyword nor a category, the selection is
            // empty and every row is returned.
            if (!TextUtils.isEmpty(keyword)) {
                // 关键字通过参数传入，避免拼接进查询语句
                selection.append("(lower(_data) like ?)");
                selectionArgs = new String[]{"%" + keyword.toLowerCase() + "%"};
            } else if (category != null) {
                selection.append(category.buildExtensionSelection());
            }
            // Music, photo and video searches use their own media tables. Every other category,
            // and no category at all, uses the general files table.
            if (category == FileCategory.AUDIO_MUSIC) {
                cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, selection.toString(), selectionArgs, null);
            } else if (category == FileCategory.PHOTO) {
                cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection.toString(), selectionArgs, null);
            } else if (category == FileCategory.VIDEO) {
                cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection.toString(), selectionArgs, null);
            } else {
                cursor = activity.getContentResolver().query(
                        MediaStore.Files.getContentUri("external"), projection, selection.toString(), selectionArgs, null);
            }

            if (cursor != null) {
                // FOLDER and FILE keyword searches re-check the type on disk and the keyword
                // against the name alone. A path match that came only from a parent folder's name
                // is therefore dropped.
                boolean isKeywordSearchDir = !TextUtils.isEmpty(keyword) && category == FileCategory.FOLDER;
                boolean isKeywordSearchFile = !TextUtils.isEmpty(keyword) && category == FileCategory.FILE;
                while (cursor.moveToNext()) {
                    String filepath = cursor.getString(0);
                    File file = new File(filepath);
                    if (isKeywordSearchFile || isKeywordSearchDir) {
                        String name = file.getName().toLowerCase();
                        if ((file.isFile() && isKeywordSearchFile || file.isDirectory() && isKeywordSearchDir) && name.contains(keyword.toLowerCase())) {
                            BaseFileItem fileItem = new BaseFileItem(file);
                            results.add(fileItem);
                        }
                    } else {
                        // Every other search keeps only regular files that pass the listing
                        // filter. APK searches build ApkFileItem so the item can be run.
                        if (file.isFile() && FileUtils.acceptFile(file)) {
                            FileItem fileItem = category == FileCategory.APK ? new ApkFileItem(activity, file) : new FileItem(
                                    file);
                            results.add(fileItem);
                        }
                    }
                }
                cursor.close();
            }
            // Sorting uses the items' own natural order.
            Collections.sort(results);
            return results.isEmpty() ? -1 : 200;
        }

        @Override
        public boolean onTaskFailed(int errorCode) {
            if (!TextUtils.isEmpty(keyword)) {
                // Without a keyword, "文件" is added unless the label already ends with it. FILE
                // gives "无文件", and PHOTO gives "无图片文件".
                SpeechManager.getInstance().speakToEnd("没有找到任何相关" + category.getLabel());
            } else {
                SpeechManager.getInstance().speakToEnd("无" + category.getLabel() + (category.getLabel().endsWith("文件") ? "" : "文件"));
            }
            return true;
        }

        @Override
        public boolean shouldSkipSuccessToast() {
            // The results page is pushed here, and returning true suppresses the usual success
            // toast.
            activity.pushPage(new FileCategoryList(activity, results, category));
            return true;
        }

        @Override
        public void onCancelled() {

        }
    };

    private SearchTask(CommonListActivity activity, FileCategory category, final String keyword) {
        super(activity, null, "搜索");
        this.activity = activity;
        this.category = category;
        this.keyword = keyword;
    }

    public static void startSearch(CommonListActivity activity, FileCategory category) {
        // A null keyword means a search by category only.
        SearchTask.startSearchWithKeyword(activity, category, null);
    }

    public static void startSearchWithKeyword(CommonListActivity activity, FileCategory category, final String keyword) {
        SearchTask task = new SearchTask(activity, category, keyword);
        task.executeTask("", task.searchCallback);
    }
}
