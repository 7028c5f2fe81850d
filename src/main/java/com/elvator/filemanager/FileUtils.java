/*
 * Shared helpers for the file manager: a listing filter that hides files, a static table of
 * storage roots, and Chinese-text formatters for size, date and free space. scanStorageRoots fills
 * storageRoots and rootCount, which findStorageRoot and the filter then read. Until a scan runs,
 * rootCount is zero and only the USB root can match, so with hidden files off nearly every file is
 * rejected.
 */
package com.elvator.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import app.hardware.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class FileUtils {
    /**
     * With hidden files off, a file is dropped if it is hidden or lies under no known root. With
     * small txt files off, a .txt of at most 200 KiB is dropped unless its base name has a CJK
     * ideograph or is all digits. For example, a 10 KiB notes.txt is hidden, while 123.txt and
     * 笔记.txt are kept.
     */
    public static FileFilter visibleFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (!FileOperations.isShowHiddenFiles()) {
                if (file.isHidden() || !isUnderStorageRoot(file)) {
                    return false;
                }
            }
            if (!FileOperations.isShowSmallTxtFiles()) {
                if (file.getName().endsWith(".txt") && file.length() <= 200 * 1024) {
                    String name = file.getName();
                    int i = name.lastIndexOf(".");
                    if (i != -1) {
                        name = name.substring(0, i);
                    }
                    if (!containsChinese(name) && !Pattern.matches("^[0-9]+$", name)) {
                        return false;
                    }
                }
            }
            return true;
        }
    };
    /**
     * Only the first rootCount slots are valid, and at most 16 roots fit.
     */
    public static File[] storageRoots = new File[16];
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM月dd号HH点mm分ss秒");
    private static final SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy年MM月dd号HH点mm分ss秒");
    public static int rootCount = 0;

    @SuppressLint("NewApi")
    public static int scanStorageRoots(Context context) {
        // Resetting the count before refilling means older entries beyond the new count are
        // ignored, even though they stay in the array.
        rootCount = 0;
        String[] verifiedPaths = StorageUtils.getExternalStoragePaths(context, false);
        if (verifiedPaths != null) {
            for (String verifiedPath : verifiedPaths) {
                File path = new File(verifiedPath);
                if (!path.isDirectory()) {
                    continue;
                }
                // Paths that report no capacity or cannot be listed are skipped.
                if (path.getTotalSpace() <= 0 || path.listFiles() == null) {
                    continue;
                }
                storageRoots[rootCount++] = path;
            }
        }
        return rootCount;
    }

    /**
     * 将文件长度类型数据转换成对应的文字，比如1238712长度转换成1.18兆
     *
     * @param size 文件大小，单位为字节
     * @return 当前字节数对应的文字K、兆、G，如1.23K、1238字节等
     */
    @SuppressLint("DefaultLocale")
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "字节";
        } else if (size < 1024 * 1024) {
            // Example: 1536 bytes gives "1.50K".
            return String.format("%.2fK", (float) (size / 1024.0));
        } else if (size < 1024 * 1024 * 1024) {
            long k = size / 1024;
            return String.format("%.2f兆", (float) (k / 1024.0));
        } else {
            // Integer division to whole MiB happens first, so 1.5 GiB gives 1536 / 1024.0 =
            // "1.50G".
            return String.format("%.2fG", (float) (size / 1024 / 1024 / 1024.0));
        }
    }

    /**
     * @param time           时间
     * @param showTotalNames 非当年日期时，是否给年份加上[n1]、[n2]标记
     */
    public static String formatDate(long time, boolean showTotalNames) {
        // A date in the current year uses the short form with no year. Otherwise the long form is
        // used, and with tags on, its "N年" becomes "[n1]N年[n2]".
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return shortDateFormat.format(date.getTime());
        } else {
            if (showTotalNames) {
                return longDateFormat.format(date.getTime()).replace(date.get(Calendar.YEAR) + "年",
                        "[n1]" + date.get(Calendar.YEAR) + "年[n2]");
            } else {
                return longDateFormat.format(date.getTime());
            }
        }
    }

    public static boolean acceptFile(File file) {
        return visibleFilter.accept(file);
    }

    public static boolean containsChinese(String str) {
        // The range covers the basic CJK unified ideographs, and the pattern is compiled again on
        // every call.
        Pattern pat = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher mat = pat.matcher(str);

        if (mat.find())
            return true;
        else
            return false;
    }

    /**
     * 获取剩余空间及总容量
     *
     * @param file 空间所在文件
     * @return 格式为“剩余XX，共XX”的文字，系统版本低于9时为null
     */
    @SuppressLint("NewApi")
    public static String describeSpace(File file) {
        String freeSizeDesc = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            long freeSize = file.getFreeSpace();
            long totalSize = file.getTotalSpace();
            String space = "";
            double totalSizeD = totalSize;
            // Total and free space each pick their own unit: G from 1 GiB, 兆 from 1 MiB, else K,
            // all with one decimal. The English locale keeps '.' as the decimal mark. For example,
            // 512 MiB free of 32 GiB gives "剩余512.0兆，共32.0G".
            if (totalSizeD / 1024 / 1024 / 1024 >= 1) {
                space = String.format(Locale.ENGLISH, "共%.1fG", totalSizeD / 1024.0 / 1024 / 1024);
            } else if (totalSizeD / 1024 / 1024 >= 1) {
                space = String.format(Locale.ENGLISH, "共%.1f兆", totalSizeD / 1024.0 / 1024);
            } else {
                space = String.format(Locale.ENGLISH, "共%.1fK", totalSizeD / 1024.0);
            }
            String emptySpace = "";
            double freeSizeD = freeSize;
            if (freeSizeD / 1024 / 1024 / 1024 >= 1) {
                emptySpace = String.format(Locale.ENGLISH, "剩余%.1fG，", freeSizeD / 1024.0 / 1024 / 1024);
            } else if (freeSizeD / 1024 / 1024 >= 1) {
                emptySpace = String.format(Locale.ENGLISH, "剩余%.1f兆，", freeSizeD / 1024.0 / 1024);
            } else {
                emptySpace = String.format(Locale.ENGLISH, "剩余%.1fK，", freeSizeD / 1024.0);
            }
            freeSizeDesc = emptySpace + space;
        }
        return freeSizeDesc;
    }

    public static File findStorageRoot(File file) {
        String path = file.getAbsolutePath();
        // This is a plain string-prefix test, and the first root in scan order wins. The USB root
        // is tried only after all scanned roots.
        for (int i = 0; i < rootCount; i++) {
            if (path.startsWith(storageRoots[i].getAbsolutePath())) {
                return storageRoots[i];
            }
        }
        if (UsbStorageMonitor.usbRoot != null && path.startsWith(UsbStorageMonitor.usbRoot.getAbsolutePath())) {
            return UsbStorageMonitor.usbRoot;
        }
        return null;
    }

    public static boolean isUnderStorageRoot(File file) {
        return findStorageRoot(file) != null;
    }
}
