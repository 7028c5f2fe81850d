/*
 * Decides which file operations the menu offers for a list entry, and with what label. Each
 * constant pairs a string resource label with a flag for whether it still applies when several
 * entries are selected. A caller asks each constant for an entry through createFolderMenuItem or
 * createFileMenuItem. A null return hides that action; otherwise a SettingItem keyed by the
 * constant's ordinal comes back, so the chosen entry maps back to its constant. The checks look at
 * the item's FileCategory, its concrete class, its file name and the installed version code of a
 * companion package.
 */
package com.elvator.filemanager;

import android.content.Context;

import com.elvator.common.AppUtils;
import com.elvator.common.SettingItem;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Constant order matters: each menu entry's id is ordinal(), so inserting or reordering constants
 * changes the ids that the selection handler receives.
 */
public enum FileAction {
    RUN(R.string.run),
    OPEN(R.string.open_file),
    OPEN_WITH_DMBOOK(R.string.dianmingbook_open),
    OPEN_WITH_DMNOTE(R.string.dianmingnote_open),
    OPEN_WITH_DMEditor(R.string.dmeditor_open),

    DECOMPRESS(R.string.decompression_file), //解压
    DECOMPRESS_IN(R.string.decompression_file_incurrentdir), //解压到当前目录
    DECOMPRESS_TO(R.string.decompression_file_increatedir), //解压到新建立子目录

    /**
     * MOVE, COYP, DELETE and COMPRESS are the only constants built with true, so they are the only
     * actions that survive in multi-select mode.
     */
    MOVE(R.string.move_file, true),
    COYP(R.string.copy_file, true),
    PASTE(R.string.paste_file), //粘贴已复制或剪切的文件
    RENAME(R.string.rename_file),
    DELETE(R.string.delete_file, true),
    COMPRESS(R.string.compression_file, true),
    ATTRIBUTE(R.string.attribute), //属性
    SEND(R.string.send_file),
    BE_RINGTONE(R.string.tobe_ringone), //设为电话铃声
    BE_SMS_RINGTONE(R.string.tobe_smsnotification), //设为短信铃声
    SCAN(R.string.refresh),

    MKDIR(R.string.make_dir), //新建文件夹
    OPENDIR(R.string.openfiledir),
    REMOVE_ALLAPP(R.string.remove_allapp),
    OPEN_WITH(R.string.open_with),

    BE_RINGTONE_SIM1(R.string.tobe_ringone_sim1),
    BE_RINGTONE_SIM2(R.string.tobe_ringone_sim2),
    OCR(R.string.ocr),
    ADD_QUICK_ACCESS(R.string.add_quick_access),
    RM_QUICK_ACCESS(R.string.rm_quick_access),
    EFFECT_THEME(R.string.effect_theme);

    private final boolean multiSelectable;
    private final int labelRes;

    /**
     * Constants built with only a label are single-item actions.
     */
    FileAction(int labelRes) {
        this(labelRes, false);
    }

    FileAction(int labelRes, boolean multiSelectable) {
        this.labelRes = labelRes;
        this.multiSelectable = multiSelectable;
    }

    /**
     * 检查已安装的 phoneapp 版本是否高于 5474
     */
    public static boolean isPhoneAppUpToDate(Context context) {
        // The comparison is strict, so a version code of exactly 5474 counts as not up to date.
        return AppUtils.getAppVersionCode(context, "com.elvator.phoneapp") > 5474;
    }

    /**
     * Every action except OPEN is offered here with its plain label. OPEN is kept only when the
     * item is a folder.
     */
    public SettingItem createFolderMenuItem(CommonListActivity activity, FileItem2 item, boolean multiSelected) {
        /* 多选模式下只保留支持多选的操作 */
        if (multiSelected && !multiSelectable) {
            return null;
        }
        switch (this) {
            case OPEN:
                if (item.getFileType() != FileCategory.FOLDER) {
                    return null;
                }
                break;
        }
        return new SettingItem(ordinal(), activity.getString(labelRes));
    }

    /**
     * In multi-select mode the per-type checks below are skipped, so any multi-selectable action
     * is offered whatever the item. In single mode a case returns null to hide its action, and
     * break falls through to the label building at the end.
     */
    public SettingItem createFileMenuItem(CommonListActivity activity, BaseFileItem item, boolean multiSelected) {
        /* 多选模式下只保留支持多选的操作 */
        if (multiSelected) {
            if (!multiSelectable) {
                return null;
            }
        } else {
            File file;
            switch (this) {
                case RUN:
                    if (!(item instanceof ApkFileItem)) {
                        return null;
                    }
                    // The RUN label comes from the APK item itself rather than labelRes, and this
                    // early return bypasses the special labels below.
                    return new SettingItem(ordinal(), ((ApkFileItem) item).getActionText());
                case OPEN:
                    // OPEN is hidden for APK items and for books, archives, music, recordings and
                    // videos. Folders, photos and other files keep it.
                    if (item instanceof ApkFileItem || item.getFileType() == FileCategory.BOOK ||
                            item.getFileType() == FileCategory.COMPRESSED ||
                            item.getFileType() == FileCategory.AUDIO_MUSIC || item.getFileType() == FileCategory.AUDIO_RECORD ||
                            item.getFileType() == FileCategory.VIDEO) {
                        return null;
                    }
                    break;
                case PASTE:
                case ATTRIBUTE:
                case MKDIR:
                    if (item.getFileType() != FileCategory.FOLDER) {
                        return null;
                    }
                    break;
                case SEND:
                    // This checks the disk, so a folder or a path that no longer exists hides
                    // SEND.
                    if (!item.getFile().isFile()) {
                        return null;
                    }
                    break;
                case DECOMPRESS:
                case DECOMPRESS_IN:
                case DECOMPRESS_TO:
                    if (item.getFileType() != FileCategory.COMPRESSED) {
                        return null;
                    }
                    break;
                case BE_RINGTONE:
                case BE_RINGTONE_SIM1:
                case BE_RINGTONE_SIM2:
                case BE_SMS_RINGTONE:
                    if (item.getFileType() != FileCategory.AUDIO_MUSIC) {
                        return null;
                    }
                    break;
                case COMPRESS:
                    // COMPRESS is hidden only for an item that is already an archive.
                    if (item.getFileType() == FileCategory.COMPRESSED) {
                        return null;
                    }
                    break;
                case REMOVE_ALLAPP:
                    if (!(item instanceof ApkFileItem)) {
                        return null;
                    }
                    break;
                case OPEN_WITH:
                    if (item.getFileType() != FileCategory.BOOK &&
                            item.getFileType() != FileCategory.AUDIO_MUSIC &&
                            item.getFileType() != FileCategory.PHOTO &&
                            item.getFileType() != FileCategory.VIDEO) {
                        return null;
                    }
                    break;
                case OPEN_WITH_DMBOOK:
                    if (item.getFileType() != FileCategory.BOOK) {
                        return null;
                    }
                    break;
                case OPEN_WITH_DMNOTE:
                    /* phoneapp 版本足够新时不显示此项 */
                    if (isPhoneAppUpToDate(activity)) {
                        return null;
                    } else if (!item.getFileName().endsWith(".txt")) { // 是txt文档吗？
                        return null;
                    }
                    break;
                case OPEN_WITH_DMEditor:
                    /* phoneapp 版本过低时不显示此项 */
                    if (!isPhoneAppUpToDate(activity)) {
                        return null;
                    } else {
                        // Lowercasing first lets "Report.PDF" or "a.DocX" match. The pattern needs
                        // at least one character before the dot, so a file named just ".txt" is
                        // rejected.
                        String name = item.getFileName().toLowerCase(Locale.ENGLISH);
                        if (!Pattern.matches("^.+\\.(txt|pdf|doc|docx)$", name)) {
                            return null;
                        }
                        // docx格式需要 phoneapp 5642 及以上版本
                        if (Pattern.matches("^.+\\.docx$", name) && AppUtils.getAppVersionCode(activity, "com.elvator.phoneapp") < 5642) {
                            return null;
                        }
                    }
                    break;
                case OCR:
                    if (item.getFileType() != FileCategory.PHOTO) {
                        return null;
                    }
                    break;
                case ADD_QUICK_ACCESS:
                    file = item.getFile();
                    // The empty branch is the pass case: only a folder not yet in quick access
                    // keeps this action. The mirror check in RM_QUICK_ACCESS means any folder
                    // shows exactly one of the two.
                    if (item.getFileType() == FileCategory.FOLDER && !FileOperations.isQuickAccess(file)) {
                    } else {
                        return null;
                    }
                    break;
                case RM_QUICK_ACCESS:
                    file = item.getFile();
                    if (item.getFileType() == FileCategory.FOLDER && FileOperations.isQuickAccess(file)) {
                    } else {
                        return null;
                    }
                    break;
                case EFFECT_THEME:
                    if (item.getFileType() != FileCategory.EFFECT_THEME) {
                        return null;
                    }
                    break;
            }
        }
        // These special labels are chosen by labelRes rather than by constant, and they also run
        // in multi-select mode. For DECOMPRESS_TO only the last extension is cut: "photos.tar.zip"
        // gives "photos.tar", and a name with no dot is used whole.
        if (labelRes == R.string.decompression_file_increatedir) {
            String name = item.getFile().getName();
            int i = name.lastIndexOf(".");
            if (i != -1) {
                name = name.substring(0, i);
            }
            return new SettingItem(ordinal(), activity.getString(labelRes) + " " + name);
        } else if (labelRes == R.string.openfiledir) {
            File file = item.getFile();
            String dirPath = file.getAbsolutePath();
            File root = FileUtils.findStorageRoot(file);
            if (root != null) {
                dirPath = dirPath.substring(root.getParent().length());
            }
            return new SettingItem(ordinal(), activity.getString(labelRes), dirPath);
        }
        return new SettingItem(ordinal(), activity.getString(labelRes));
    }
}
