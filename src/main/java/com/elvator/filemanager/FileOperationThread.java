/*
 * Runs one long file job on its own thread: extracting a RAR or ZIP archive, compressing files
 * into a ZIP, or deleting files, chosen by the mode set in the constructor and dispatched in run.
 * Each job first totals its work, then reports to the Handler. Message 1 carries a percentage in
 * arg1, 2 means done and 3 means failure, and archive extraction can also send 5 or 6 for password
 * cases. cancel clears a shared flag that the loops check, and every completion message is guarded
 * by that flag. A partial wake lock is held while the job runs.
 */
package com.elvator.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import app.ipc.option.FileOperation;
import app.ipc.option.SystemOperation;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.exception.ZipExceptionConstants;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import com.elvator.common.SpeechManager;
import com.github.pelrorio.unrar.RarEntry;
import com.github.pelrorio.unrar.RarFile;
import com.github.pelrorio.unrar.UnrarCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 支持取消的后台线程，用于文件的解压、压缩、删除操作
 */
public class FileOperationThread extends Thread {

    /**
     * Selects the job in run: 0 is RAR extraction, 1 ZIP extraction, 2 compression and 3 deletion.
     */
    private int mode = 0;
    private Collection<File> files = null;
    private File targetZipFile = null;
    private File sourceFile = null;
    private String destPath = null;
    private Handler handler = null;
    /**
     * Total work in the job's unit: a file count for deletion and extraction, a byte count for
     * compression. doneSize counts in the same unit, so their ratio gives the percentage.
     */
    private long totalSize = 0;
    private long doneSize = 0;
    /**
     * Last percentage sent, kept so that compression sends a message only when the whole-number
     * percentage changes.
     */
    private int progress = 0;
    private Context context = null;
    /**
     * cancel() clears this flag from another thread; it is volatile so the worker sees the change,
     * and the worker only checks it between files or entries.
     */
    private volatile boolean running = true;
    /**
     * Empty means no password was given; extraction treats an empty value as missing and sends
     * message 5 for an encrypted archive.
     */
    private String password="";

    /**
     * Builds a new worker for retrying an extraction. Only source, destination, mode, handler and
     * context are copied, so counters and the running flag start anew.
     */
    public FileOperationThread(FileOperationThread previousThread, String password) {
        this(previousThread.sourceFile, previousThread.destPath, previousThread.mode, previousThread.handler, previousThread.context);
        this.password = password;//复制另一线程的解压参数，并使用新的密码
    }

    /**
     * 删除文件操作
     */
    public FileOperationThread(Collection<File> files, Handler handler, Context context) {
        mode = 3;
        this.files = files;
        this.handler = handler;
        this.context = context;
    }

    /**
     * 多个文件 --> 压缩
     */
    public FileOperationThread(Collection<File> files, File newZipFile, Handler handler, Context context) {
        mode = 2;
        this.files = files;
        this.targetZipFile = newZipFile;
        this.handler = handler;
        this.context = context;
    }

    /**
     * 解压操作
     */
    public FileOperationThread(File source, String destPath, int mode, Handler handler, Context context) {
        this.mode = mode;
        sourceFile = source;
        this.destPath = destPath;
        this.handler = handler;
        this.context = context;
    }

    public void cancel() {
        running = false;
    }

    /**
     * 删除文件夹时进行递归删除
     * 每删除一个文件，doneSize累加1
     */
    private void deleteRecursive(File file) {
        // After cancel nothing more is deleted, including directories whose children were already
        // removed.
        if (!running) return;
        if (file.isDirectory()) {
            // 是目录，递归删除每个子目录/文件
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    deleteRecursive(subFile);
                }
            }
            // A directory is removed only after its children have been processed. Directories add
            // nothing to doneSize, because countFiles counts only files.
            FileOperations.deleteFileOrDir(context, file);
        } else {
            // 删除文件，更新进度
            FileOperations.deleteFileOrDir(context, file);
            doneSize += 1;
            // With 4 files to delete, the deletions report 25, 50, 75 and 100; the guard skips the
            // division when nothing was counted.
            if (totalSize > 0) {
                progress = (int) ((doneSize * 100) / totalSize);
            }
            // 消息通知更新进度
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = progress;
            handler.sendMessage(message);
        }
    }

    /**
     * 添加文件到zip出输出流，完成压缩操作
     */
    private void addToZip(File file, ZipOutputStream zipStream, String prefix) throws IOException {
        // Entry names are relative to the top-level source. An empty or blank prefix gives just
        // the name, so with prefix "docs" the file "a.txt" becomes "docs" + separator + "a.txt".
        String path = prefix + (prefix.trim().length() == 0 ? "" : File.separator) + file.getName();
        BufferedInputStream inputStream = null;
        try {
            if (file.isDirectory()) {
                // 要压缩一个目录的所有子目录/文件，递归处理
                File[] files = file.listFiles();
                // listFiles() returns null for a directory that cannot be read; its contents are
                // skipped, as sizeOf() skips them.
                if (files == null) return;
                for (File subFile : files) {
                    // Cancel is checked for each child, so a large folder stops between files; a
                    // file already being copied is finished.
                    if (!running) break;
                    addToZip(subFile, zipStream, path);
                }
            } else {
                // 压缩文件
                byte[] buff = new byte[1024 * 5];
                int len;
                inputStream = new BufferedInputStream(new FileInputStream(file), buff.length);
                zipStream.putNextEntry(new ZipEntry(path));
                while ((len = inputStream.read(buff)) != -1) {
                    zipStream.write(buff, 0, len);
                    doneSize += len;
                    // 计算当前进度，进度若有变化，发送更新消息
                    int currentProgress = (int) ((doneSize * 100) / totalSize);
                    if (currentProgress != progress) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = currentProgress;
                        handler.sendMessage(msg);
                        progress = currentProgress;
                    }
                }
                inputStream.close();
                zipStream.flush();
                zipStream.closeEntry();
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * 删除一系列文件或文件夹，通过向Handler发送消息通知UI线程更新进度或结果
     */
    private void deleteFiles(Collection<File> files) {
        // All items are counted before any deletion, so the percentage covers the whole job.
        for (File file : files) {
            totalSize += countFiles(file);
        }
        for (File file : files) {
            deleteRecursive(file);
            // A cancel during the recursive delete ends the job with no result message.
            if (!running) return;
            // An item still present after deletion means the delete failed. A spoken reason is
            // chosen by path prefix (system, storage or other), message 3 is sent and the
            // remaining items are left alone.
            if (file.exists()) {
                // Lowercased with a fixed locale so the prefix test does not depend on the device
                // language.
                String path = file.getAbsolutePath().toLowerCase(Locale.ENGLISH);
                if (path.startsWith("/system")) {
                    SpeechManager.getInstance().speakToEnd("删除失败,不允许删除系统文件");
                } else if (path.startsWith("/storage")) {
                    SpeechManager.getInstance().speakToEnd("删除失败，请尝试使用原生文件管理器删除！");
                } else {
                    SpeechManager.getInstance().speakToEnd("删除失败");
                }

                handler.sendEmptyMessage(3);
                return;
            }
        }
        if (running)
            handler.sendEmptyMessage(2);
    }

    /**
     * 计算path指向的文件或目录包含的总文件数
     */
    private int countFiles(File file) {
        // Counts only files: an empty or unreadable directory gives 0, so a job made only of empty
        // folders has a total of 0.
        if (!file.exists()) {
            return 0;
        }
        if (file.isDirectory()) {
            int count = 0;
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (File subFile : files) {
                    count += countFiles(subFile);
                }
            }
            return count;
        }
        return 1;
    }

    /**
     * 解压rar文件，通过向Handler发送消息通知UI线程更新进度或结果
     */
    @SuppressLint("NewApi")
    private void extractRar(File srcFile, String destPath) {
        List<File> changedFiles = new ArrayList<>();
        // Appends a separator when the path has no trailing slash or backslash, so "/sdcard/out"
        // becomes "/sdcard/out/".
        if (destPath.charAt(destPath.length() - 1) != '/' && destPath.charAt(destPath.length() - 1) != '\\') {
            destPath += File.separator;
        }
        // Both remote interfaces are fetched once; when both are non-null, every entry is written
        // through a temp file in the cache.
        FileOperation fileOperation = FileOperations.getFileWriter();
        SystemOperation systemOperation = FileOperations.getRemoteService();
        try {
            RarFile rarFile = new RarFile(srcFile.getAbsolutePath());
            // An encrypted archive with no password sends 5 before any file is written.
            if (rarFile.isEncrypted() && TextUtils.isEmpty(password)) {
                handler.sendEmptyMessage(5);
                return;
            }
            // The first pass counts only files, matching the one-file progress step in the
            // callback.
            for (RarEntry entry : rarFile.getEntries(null)) {
                if (!entry.isDirectory())
                    totalSize += 1;
            }
            for (RarEntry entry : rarFile.getEntries(null)) {
                // After cancel the loop keeps going but skips every remaining entry.
                if (entry.isDirectory() || !running) continue;
                File destFile = new File(destPath, entry.getName());
                // Entries whose resolved path falls outside the destination are skipped without
                // any message.
                if (!isInsideDir(new File(destPath), destFile)) continue;
                File parent = destFile.getParentFile();
                if (!(parent.exists() && parent.isDirectory())) {
                    FileOperations.makeDirs(context, parent);
                }
                OutputStream outputStream;
                File tempFile = null;
                if (fileOperation != null && systemOperation != null) {
                    //远程服务可用时，先写入缓存目录中的临时文件，写完后再移动到目标目录
                    File externalCacheDir = context.getExternalCacheDir();
                    // The temp file takes only the entry's file name and is moved into the entry's
                    // folder once the entry is complete.
                    tempFile = new File(externalCacheDir, destFile.getName());
                    outputStream = FileOperations.openOutputStream(context, tempFile);
                } else {
                    outputStream = FileOperations.openOutputStream(context, destFile);
                }
                // Copied into an effectively final local variable so the anonymous callback can
                // use it.
                File finalTempFile = tempFile;
                rarFile.extract(entry.getName(), new UnrarCallback() {
                    private int written;

                    @Override
                    public void close() throws IOException {
                        // An empty entry never calls processData, so it is completed here.
                        if (written == 0 && entry.getSize() == 0) processData(ByteBuffer.allocate(0), 0);
                        outputStream.close();
                    }

                    @Override
                    public String needPassword() {
                        return password;
                    }

                    @Override
                    public void processData(ByteBuffer buffer, int length) throws IOException {
                        // Copies exactly length bytes from the buffer's current position.
                        byte[] bytes = new byte[length];

                        buffer.get(bytes);
                        outputStream.write(bytes);
                        written += length;
                        // The callback may be called several times for one entry. The entry is
                        // treated as complete once the number of bytes written reaches its
                        // declared size, and only then is the stream closed and the file moved.
                        // RarFile closes the callback after each entry, so close() also closes
                        // the stream of an entry that fails and completes an empty entry.
                        if (entry.getSize() <= written) {
                            outputStream.flush();
                            outputStream.close();
                            if (finalTempFile != null) {
                                FileOperations.moveFileTo(context, finalTempFile, destFile.getParentFile());
                                finalTempFile.delete();
                            } else {
                                // Only files written in place are listed for the media scan in
                                // finally; files moved from the cache are not added.
                                changedFiles.add(destFile);
                            }
                            //doneSize累加
                            doneSize += 1;
                            //更新进度条
                            progress = (int) ((doneSize * 100) / totalSize);
                            // The percentage counts files: with 8 files, the finished entries
                            // report 12, 25, and so on, ending at 100 for the eighth.
                            Message message = Message.obtain();
                            message.what = 1;
                            message.arg1 = progress;
                            handler.sendMessage(message);
                        }
                    }
                });
            }
            if (running)
                handler.sendEmptyMessage(2);
        } catch (IOException e) {
            // Any IOException while a password is set is reported as 6; with no password it is
            // spoken and reported as 3.
            if (!TextUtils.isEmpty(password)) {
                handler.sendEmptyMessage(6);
            } else {
                SpeechManager.getInstance().speakToEnd("解压异常,请检查文件");
                handler.sendEmptyMessage(3);
            }
            e.printStackTrace();
        } catch (Exception e) {
            FileOperations.showOperationError("解压失败", destPath, e);
            handler.sendEmptyMessage(3);
            e.printStackTrace();
        } finally {
            // Runs after failure or cancel too, so the files already written are scanned.
            MediaFileScanner.scanFiles(context, changedFiles);
        }
    }

    /**
     * 判断file是否位于dir目录之内
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve ".." parts and links, so an entry named "../x" resolves outside
        // the folder.
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator stops a sibling with a longer name from passing. With base
        // "/a/out", "/a/output/f" fails while "/a/out/f" passes; the base folder itself also
        // fails.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * 获得path所指文件或文件夹的大小
     */
    private long sizeOf(File path) {
        // Byte total used by compression: missing paths count as 0 and unreadable directories add
        // nothing.
        if (!path.exists()) {
            return 0;
        }
        if (path.isDirectory()) {
            long size = 0;
            File[] files = path.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    size += sizeOf(file);
                }
            }
            return size;
        }
        return path.length();
    }

    /**
     * Extracts a ZIP with zip4j into path, counting one progress step for each file entry.
     */
    @SuppressLint("NewApi")
    public void extractZip(File file, String path) {
        ZipFile zipFile = null;
        ZipInputStream inputStream = null;
        OutputStream outputStream = null;
        List<File> changedFiles = new ArrayList<>();
        try {
            File destDir = new File(path);
            // The destination folder is created before the archive is opened, so it exists even if
            // opening fails.
            FileOperations.makeDirs(context, destDir);
            zipFile = new ZipFile(file);
            if (zipFile.isEncrypted()) {
                if (TextUtils.isEmpty(password)) {
                    handler.sendEmptyMessage(5);
                    return;
                }
                // zip4j needs the password set before entry streams are opened.
                zipFile.setPassword(password);
            }
            @SuppressWarnings("unchecked")
            List<FileHeader> list = zipFile.getFileHeaders();
            // Starts from the number of entries, and each directory entry takes one off, so only
            // files are counted, as only files advance progress.
            totalSize = list.size();
            for (FileHeader entry : list) {
                // After cancel, the remaining entries are not extracted.
                if (!running) break;
                if (entry.isDirectory()) {
                    //文件夹只需建立目录（空文件夹也要建立）
                    File dir = new File(path + File.separator + entry.getFileName());
                    if (isInsideDir(destDir, dir)) FileOperations.makeDirs(context, dir);
                    totalSize -= 1;
                    continue;
                }
                String entryFileName = entry.getFileName();
                String destFileStr = path + File.separator + entryFileName;
                File destFile = new File(destFileStr);
                if (!isInsideDir(destDir, destFile)) continue;
                inputStream = zipFile.getInputStream(entry);
                byte[] buff = new byte[5 * 1024];
                int len;
                FileOperation fileOperation = FileOperations.getFileWriter();
                // When a remote writer exists, data goes through its file-descriptor calls instead
                // of a local stream.
                if (fileOperation != null) {
                    // As in extractRar, the entry's folder is made before the remote writer opens it.
                    FileOperations.makeDirs(context, destFile.getParentFile());
                    int fd = fileOperation.openFile(destFileStr, false);
                    while ((len = inputStream.read(buff)) > 0) {
                        fileOperation.writeBlock(fd, buff, 0, len);
                    }
                    fileOperation.closeFile(fd);
                } else {
                    outputStream = FileOperations.openOutputStream(context, destFile);
                    while ((len = inputStream.read(buff)) > 0) {
                        outputStream.write(buff, 0, len);
                    }
                    outputStream.close();
                    // Streams are set to null after closing, so finally closes only one left open
                    // by an exception.
                    outputStream = null;
                }
                inputStream.close();
                inputStream = null;
                changedFiles.add(destFile);
                doneSize += 1;
                // Progress uses the total as reduced so far. For entries dir, a, b, c the total
                // drops from 4 to 3 at the folder, and the three files report 33, 66 and 100.
                progress = (int) (doneSize * 100 / totalSize);
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = progress;
                handler.sendMessage(message);
            }
            if (running)
                handler.sendEmptyMessage(2);
        } catch (ZipException e) {
            // The library's wrong-password code is handled as a password problem. It becomes
            // message 6 if a password was given and 5 if none was.
            if (e.getCode() == ZipExceptionConstants.WRONG_PASSWORD) {
                handler.sendEmptyMessage(!TextUtils.isEmpty(password) ? 6 : 5);
            } else {
                FileOperations.showOperationError("解压失败", path, e);
                handler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            FileOperations.showOperationError("解压失败", path, e);
            handler.sendEmptyMessage(3);
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Files extracted before a failure or cancel are still passed to the media scan.
            MediaFileScanner.scanFiles(context, changedFiles);
        }
    }

    /**
     * 压缩一组文件或目录到file指定的文件
     *
     * @param sourceFiles 要压缩的一组文件或文件夹
     * @param targetFile  压缩后文件的目标路径
     */
    @SuppressLint("NewApi")
    public void compressFiles(Collection<File> sourceFiles, File targetFile) {
        // Writes the archive to the target directly or, when both remote interfaces exist, to a
        // file of the same name in the external cache that is then moved into the target's folder.
        ZipOutputStream outputStream = null;
        FileOperation fileOperation = FileOperations.getFileWriter();
        SystemOperation systemOperation = FileOperations.getRemoteService();
        File tempFile = null;
        try {
            OutputStream fileStream;
            if (fileOperation != null && systemOperation != null) {
                //远程服务可用时，先写入缓存目录中的临时文件，写完后再移动到目标目录
                File externalCacheDir = context.getExternalCacheDir();
                tempFile = new File(externalCacheDir, targetFile.getName());
                fileStream = FileOperations.openOutputStream(context, tempFile);
            } else {
                fileStream = FileOperations.openOutputStream(context, targetFile);
            }
            outputStream = new ZipOutputStream(new BufferedOutputStream(fileStream, 1024 * 5));
            for (File path : sourceFiles) {
                // Byte totals for all sources are summed before writing starts, so the percentage
                // covers the whole archive.
                totalSize += sizeOf(path);
            }
            for (File path : sourceFiles) {
                if (!running) break;
                // 逐个添加文件到zip文件中
                addToZip(path, outputStream, "");
            }
            // The stream is closed before the move so the archive is complete on disk; setting it
            // to null keeps finally from closing it again.
            outputStream.flush();
            outputStream.close();
            outputStream = null;
            if (!running) {
                // A cancelled archive is incomplete, so it is not kept: one written in place is
                // deleted here, one in the cache by finally.
                if (tempFile == null) FileOperations.deleteFileOrDir(context, targetFile);
            } else if (tempFile != null) {
                FileOperations.moveFileTo(context, tempFile, targetFile.getParentFile());
            }
            if (running) {
                // 发送压缩完成消息
                Message message = Message.obtain();
                message.what = 2;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            FileOperations.showOperationError("压缩失败", targetFile.getParent(), e);
            handler.sendEmptyMessage(3);
        } finally {
            // 关闭流
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            // Any cache copy left behind is deleted whatever the outcome: after a move, a cancel
            // or an error.
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    @Override
    public void run() {
        // Runs at foreground priority, and the wake lock below keeps the CPU running with the
        // screen off.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        //申请唤醒锁，防止熄屏后cpu进入休眠
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "decompressionThread");
        wakeLock.acquire();
        // An unknown mode runs no job; the lock is then released directly.
        switch (mode) {
            case 0: //解压rar
            {
                extractRar(sourceFile, destPath);
                break;
            }
            case 1:  //解压zip
            {
                extractZip(sourceFile, destPath);
                break;
            }
            case 2:  //压缩
            {
                compressFiles(files, targetZipFile);
                break;
            }
            case 3: //删除
            {
                deleteFiles(files);
                break;
            }
        }
        wakeLock.release();
    }
}
