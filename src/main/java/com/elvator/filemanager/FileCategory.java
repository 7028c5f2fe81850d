/*
 * Sorts files into display categories, either by whether they are a directory or by extension.
 * Each category carries a Chinese label, an icon and a ';'-separated extension list. The list is
 * used both to match names and to build MediaStore selections. FILE and FOLDER have no list, so
 * name matching never returns them except FILE as the fallback; FOLDER comes only from the
 * directory checks.
 */
package com.elvator.filemanager;

import androidx.documentfile.provider.DocumentFile;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public enum FileCategory {
    /**
     * Declaration order is the match order. Both AUDIO_MUSIC and AUDIO_RECORD list amr, and
     * fromFileName returns the first, so AUDIO_RECORD is never chosen by name.
     */
    AUDIO_MUSIC("音乐", "mp3;wav;m4a;3gp;aac;ogg;amr;flac;", R.drawable.ic_song),
    AUDIO_RECORD("录音", "amr;", R.drawable.ic_song),
    BOOK("书目", "txt;doc;pdf;docx;", R.drawable.ic_book),
    APK("安装包", "apk;", R.drawable.ic_apk),
    COMPRESSED("压缩文件", "rar;zip;", R.drawable.ic_compressed),
    PHOTO("图片", "jpg;gif;png;jpeg;", R.drawable.ic_photo),
    VIDEO("视频", "mov;avi;dat;mpeg;wmv;mp4;flv;mkv;rmvb;rm;", R.drawable.ic_video),
    FILE("文件"),
    FOLDER("目录", R.drawable.ic_folder),
    EFFECT_THEME("音效主题", "dmet;", R.drawable.ic_song);

    private String label;
    private String extensions;
    /**
     * FILE, the only constant built without an icon, keeps this default.
     */
    private int iconRes = R.drawable.ic_unknow;

    FileCategory(String label) {
        this.label = label;
    }

    FileCategory(String label, int iconRes) {
        this.label = label;
        this.iconRes = iconRes;
    }

    FileCategory(String label, String extensions, int iconRes) {
        this.label = label;
        this.extensions = extensions;
        this.iconRes = iconRes;
    }

    public static FileCategory fromItem(DocumentFile file) {
        if (file.isDirectory()) {
            return FOLDER;
        } else {
            return fromFileName(file.getName());
        }
    }

    public static FileCategory fromFile(File file) {
        if (file.isDirectory()) {
            return FOLDER;
        } else {
            return fromFileName(file.getName());
        }
    }

    public static FileCategory fromFileName(String filename) {
        String name = filename.toLowerCase(Locale.ENGLISH);
        // With no dot, lastIndexOf gives -1 and the start becomes 0, so "readme" is taken whole. A
        // trailing dot gives an empty extension, which no list contains as ";;", so the result is
        // FILE.
        String extension = name.substring(Math.max(0, name.lastIndexOf(".") + 1));
        for (FileCategory item : FileCategory.values()) {
            String exts = item.extensions;
            if (exts == null) {
                continue;
            }
            // Whole entries of the ';' list only, so "m" or "mp" matches no category.
            if ((";" + exts).contains(";" + extension + ";")) {
                return item;
            }
        }
        return FILE;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Produces "(_data like '%.mp3' or _data like '%.wav' ...)". The empty piece left by the
     * trailing ';' is skipped. The category must have an extension list.
     */
    public String buildExtensionSelection() {
        String[] exts = getExtensions().split(";");
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        boolean firstElement = true;
        for (String ext : exts) {
            if (TextUtils.isEmpty(ext)) {
                continue;
            }
            if (!firstElement) {
                selection.append(" or ");
            } else {
                firstElement = false;
            }
            selection.append("_data like '%.").append(ext).append("'");
        }
        selection.append(")");
        return selection.toString();
    }

    public String getExtensions() {
        return extensions;
    }
}
