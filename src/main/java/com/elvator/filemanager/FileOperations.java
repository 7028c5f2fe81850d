/*
 * Static file-manager helpers: recursive size, copy, move, delete and directory creation for plain
 * files and DocumentFile nodes, plus cached preferences and a persisted list of quick-access
 * paths. Deletes, renames and directory creation try java.io first, then the remoteService binder
 * when one is set, then a MediaStore insert/delete route on API 11 and above. File writes go
 * through fileWriter when set, otherwise through openOutputStream, which has its own MediaStore
 * fallback. Copy entry points report through OperationResult and post each chunk's byte count to
 * an optional Handler. init must run first, because it points PersistentMap at the config file
 * that loadSettings and the quick-access list read and saveQuickAccess writes.
 */
package com.elvator.filemanager;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.ipc.option.FileOperation;
import app.ipc.option.SystemOperation;

import com.alibaba.fastjson.JSON;

import com.elvator.common.DeviceInfo;
import com.elvator.common.PersistentMap;
import com.elvator.common.SpeechManager;
import com.elvator.filemanager.bean.CustomQuickAccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileOperations {

	/**
	 * Set in init when DeviceInfo reports a special model or when the device signature equals one
	 * of the listed strings; it is read only through isSpecialDevice().
	 */
	private static boolean isSpecialDevice;

	/**
	 * The display and sort preferences are filled by loadSettings from PersistentMap, and each
	 * defaults to false or 0 when its key is absent.
	 */
	private static boolean showHiddenFiles;
	private static boolean showSmallTxtFiles;

	/**
	 * Public, but loadSettings overwrites any value assigned here directly.
	 */
	public static int fileSortType;
	private static int classifyFileSortType;

	/**
	 * Null until init parses a stored list or addQuickAccess creates one; removeQuickAccess and
	 * removeQuickAccessByPath use it without a null check, so one of those must come first.
	 */
	private static List<CustomQuickAccess> customQuickAccessList;

	/**
	 * Optional IPC endpoints injected by the setters; while null, the operations that use them
	 * take the local java.io and MediaStore paths.
	 */
	private static SystemOperation remoteService;
	private static FileOperation fileWriter;

	private static boolean allowEnglishFileNameTranslate;
	private static boolean speakOrderEnabled;

	public static int getClassifyFileSortType() {
		return classifyFileSortType;
	}
	
	/**
	 * Recursive size of a node tree: a node for which exists() is false counts as 0, a node with isDirectory()
	 * true sums its children, and any other node reports length().
	 */
	public static long getNodeSize(DocumentFile node) {
		if (!node.exists()) {
			return 0;
		}
		long size = 0;
		if (node.isDirectory()) {
			DocumentFile[] childNodes = node.listFiles();
			if (childNodes != null && childNodes.length != 0) {
				for (DocumentFile childNode : childNodes) {
					size += getNodeSize(childNode);
				}
			}
			return size;
		}
		return node.length();
	}
	
	/**
	 * Same walk as getNodeSize but over java.io.File, and a directory whose listFiles() is null
	 * counts as 0. For example, a folder holding files of 10 and 20 bytes and an empty subfolder
	 * yields 30.
	 */
	public static long getFileSize(File fileOrDirectory) {
		if (!fileOrDirectory.exists()) {
			return 0;
		}
		long totalSize = 0;
		if (fileOrDirectory.isDirectory()) {
			File[] childs = fileOrDirectory.listFiles();
			if (childs == null || childs.length == 0) {
				return 0;
			}
			for (File child : childs) {
				totalSize += getFileSize(child);
			}
			return totalSize;
		}
		return fileOrDirectory.length();

	}
	
	/**
	 * Copies a DocumentFile, file or tree, into dest under its own name, reading through the
	 * ContentResolver. merging is captured before anything is written so that cleanup can tell a
	 * target directory that already existed from one this call created. An IOException is
	 * classified by checking dest: free space of 100 bytes or less gives the low-space message, an
	 * unwritable dest gives the permission message, and anything else gives the plain failure. A
	 * src that is neither file nor directory reports success without writing.
	 */
	@SuppressLint("NewApi")
	public static OperationResult copyNodeTo(Context context, DocumentFile src, File dest, Handler uiCallbackHandler) {
		OperationResult operationResult = new OperationResult();
		File destFile = new File(dest, src.getName());
		final boolean merging = destFile.isDirectory();
		
		try {
			if (src.isDirectory()) {
				copyNodeDirectory(context, src, destFile, uiCallbackHandler);
			} else if (src.isFile()) {
				copyNodeFile(context, src, destFile, uiCallbackHandler);
			}
			operationResult.setSuccess("复制成功");
		} catch (SecurityException se) {
			se.printStackTrace();
			operationResult.setFailure("复制失败,您的手机不允许晴川助手写外置存储卡,您可以使用原生文件管理器进行此项操作");
		} catch (IOException ioException) {
			if (dest.getFreeSpace() <= 100) {
				operationResult.setFailure("复制失败,内存空间不足");
			} else if (!dest.canWrite()) {
				operationResult.setFailure( "复制失败,您的手机不允许晴川助手写外置存储卡,您可以使用原生文件管理器进行此项操作");
			} else {
				operationResult.setFailure("复制失败");	
			}
			ioException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			operationResult.setFailure("复制失败");
		}
		
		// On any failure the partly written destination is removed so a half copy is not left
		// behind; a directory that already existed (the copy merges into it) is kept with its content.
		if (!operationResult.isSuccess() && !merging) {
			deleteFileOrDir(context, destFile);
		}
		
		return operationResult;
	}
	
	/**
	 * Move without progress reporting; see moveFile.
	 */
	public static OperationResult moveFileTo(Context context, File src, File dest) {
		return moveFile(context, src, dest, null);
	}
	
	/**
	 * java.io counterpart of copyNodeTo, with the same result messages and the same rule for
	 * removing a partial copy; moveFile calls it and rewrites its failure text.
	 */
	@SuppressLint("NewApi")
	public static OperationResult copyFileTo(Context context, File src, File dest, Handler uiCallbackHandler) {
		OperationResult operationResult = new OperationResult();
		File destFile = new File(dest, src.getName());
		final boolean merging = destFile.isDirectory();
		
		try {
			if (src.isDirectory()) {
				copyDirectory(context, src, destFile, uiCallbackHandler);
			} else if (src.isFile()) {
				copyFile(context, src, destFile, uiCallbackHandler);
			}
			operationResult.setSuccess("复制成功");
		} catch (SecurityException se) {
			se.printStackTrace();
			operationResult.setFailure("复制失败,您的手机不允许晴川助手写外置存储卡,您可以使用原生文件管理器进行此项操作");
		} catch (IOException ioException) {
			ioException.printStackTrace();
			if (dest.getFreeSpace() <= 100) {
				operationResult.setFailure("复制失败,内存空间不足");
			} else if (!dest.canWrite()) {
				operationResult.setFailure( "复制失败,您的手机不允许晴川助手写外置存储卡,您可以使用原生文件管理器进行此项操作");
			} else {
				operationResult.setFailure("复制失败");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			operationResult.setFailure("复制失败");
		}
		
		if (!operationResult.isSuccess() && !merging) {
			deleteFileOrDir(context, destFile);
		}
		
		return operationResult;
		
	}

	/**
	 * Sets the PersistentMap storage path to config.data in the app files directory before any
	 * read, then loads the settings and the quick-access list.
	 */
	public static void init(Context context) {
		PersistentMap.setStoragePath(context.
				getFilesDir().getAbsolutePath() + "/config.data");

		// Exact device-signature strings compared with DeviceInfo.getDeviceSignature(). A match
		// forces isSpecialDevice to true even when isSpecialModel() returned false.
		String[] specialDevices = new String[]{"GiONEE_W900_GiONEE",
				"Samsung_SM_W2015_MSM8612",
				"U W2015_U W2015_U W2015",
				"samsung_SM-W2015",
				"samsung_SM-W2015_SM-W2015",
				"GiONEE_GiONEE GN600_",
				"alps_TM1_ratech72_wet_rlk_lca",
				"samsung_GT-B5510_GT-B5510",
				"Sony Ericsson_SK17i_SK17i_1250-2205",
				"HTC_HTC A810e_htc_chacha",
				"samsung_GT-B5330_",
				"GiONEE_W800_GiONEE",
				"Philips_Philips T939_",
				"Changhong_Changhong A9800",
				"Spreadtrum_DESAY TS928",
				"alps_W9388_W9388",
				"uniscope_U W2014_U W2014",
				"GiONEE_W808_GiONEE",
				"alps_UNISTAR Q168_kpt72_wet_jb3",
				"Lenovo_LenovoA588t_LenovoA588t",
				"samsung_SCH-W789_hennessy3gduosctc",
				"NIAO_K13_Z5",
				"Tangwei_TW2015",
				"xiangmi_W518_xiangmi",
				"KJ_KONKA K77_msm8x25q_n378_k77",
				"GiONEE_W900S_W900S",
				"Uniscop_U W2015_U W2015",
				"alps_MY-2016_MY-2016",
				"alps_DM-2016_DM-2016",
				"OUKI_T77_T77",
				"GiONEE_W909_W909",
				"alps_HT-F8_full_nx35asm",
				"JKL_JKL A28_JKL A28",
				"NOAIN_NOAIN X7-C_NOAIN_X7-C",
				"N11_N11_N11",
				"alps_HT-F8_HT-F8",
				"samsung_SM-W2016_royceltectc",
				"samsung_SM-G1600_eliteltezc",
				"Coobe X909_Coobe X909_Coobe X909",
				"alps_HC15_HC15",
				"SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc",
				"ElvaTor_DM2017_msm8909",
				"ElvaTor_DM2018_msm8909",
				"samsung_SM-W2017_veyronltectc",
				"SGMSGMS_V5+_V5+",
				"samsung_SM-G1650_elitexltezc",
				"samsung_SM-W2018_kellyltezc",
				"Philips_Philips S351F_S351F_CN"};
		
		isSpecialDevice = DeviceInfo.isSpecialModel();
		for (String specialDevice : specialDevices) {
			if (TextUtils.equals(specialDevice, DeviceInfo.getDeviceSignature())) {
				isSpecialDevice = true;
				break;
			}
		}

		loadSettings();
		
		// Any exception from reading or parsing is printed and leaves customQuickAccessList as it
		// was.
		try {
			customQuickAccessList = JSON.parseArray(PersistentMap.getInstance().getString("custom_quick_access", null),
					CustomQuickAccess.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * A nonexistent path is a no-op. Directories are removed bottom-up by deleteDirectoryContents
	 * and files by deleteSingleFile, and whether the underlying deletes succeeded is not reported.
	 */
	public static void deleteFileOrDir(Context context, File file) {
		if(!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			deleteDirectoryContents(context, file);
		} else {
			deleteSingleFile(context, file);
		}
	}

	public static void setFileWriter(FileOperation fileWriter) {
		FileOperations.fileWriter = fileWriter;
	}

	public static void setRemoteService(SystemOperation remoteService) {
		FileOperations.remoteService = remoteService;
	}

	/**
	 * Removes the entry by CustomQuickAccess.equals and persists the whole list immediately.
	 */
	public static void removeQuickAccess(CustomQuickAccess quickAccess) {
		customQuickAccessList.remove(quickAccess);
		saveQuickAccess();
	}

	/**
	 * Duplicates are not checked, so adding the same path twice stores two entries.
	 */
	public static void addQuickAccess(String name, File pathFile) {
		if(customQuickAccessList == null) {
			customQuickAccessList = new ArrayList<CustomQuickAccess>();
		}
		CustomQuickAccess quickAccess = new CustomQuickAccess(name, pathFile.getAbsolutePath());
		customQuickAccessList.add(quickAccess);
		saveQuickAccess();
	}

	/**
	 * Speaks a failure to the user. A SecurityException adds the permission text. Otherwise
	 * destPath is checked: free space of 100 bytes or less adds the low-space text, a writable
	 * destPath speaks failureText alone, and an unwritable one adds the permission text.
	 */
	@SuppressLint("NewApi")
	public static void showOperationError(String failureText, String destPath, Exception e) {
		if (e instanceof SecurityException) {
			SpeechManager.getInstance().speakToEnd(failureText + "," + "您的手机不允许晴川助手写外置存储卡,您可以使用原生文件管理器进行此项操作");
		} else {
			File destPathFile = new File(destPath);
			if (destPathFile.getFreeSpace() <= 100) {
				SpeechManager.getInstance().speakToEnd(failureText + "," + "内存空间不足");
			} else if (destPathFile.canWrite()) {
				SpeechManager.getInstance().speakToEnd(failureText);
			} else {
				SpeechManager.getInstance().speakToEnd(failureText + "," + "您的手机不允许" +
						"晴川助手写外置存储卡,您可以使用原生文件管理器进行此项操作");
			}
		}
	}

	/**
	 * Prefers the remote service, whose boolean is returned as is. Only a RemoteException falls
	 * through to File.renameTo.
	 */
	public static boolean renameFile(File srcFile, String destPath) {
		if (remoteService != null) {
			try {
				return remoteService.renameFile(srcFile.getAbsolutePath(), destPath);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return srcFile.renameTo(new File(destPath));
	}

	public static List<CustomQuickAccess> getCustomQuickAccessList() {
		return customQuickAccessList;
	}

	/**
	 * Creates destDir first, and a makeDirs failure becomes a SecurityException so the caller
	 * reports the permission message. Children are copied depth-first, and a null listing copies
	 * nothing.
	 */
	private static void copyNodeDirectory(Context context, DocumentFile srcDir, File destDir, Handler uiCallbackHandler) throws RemoteException, IOException {
		if (!makeDirs(context, destDir)) {
			throw new SecurityException("make dir fail........");
		}

		DocumentFile[] dirNodes	= srcDir.listFiles();
		if (dirNodes != null) {
			for (DocumentFile node : dirNodes) {
				if (node.isDirectory()) { // 是文件夹 递归
					copyNodeDirectory(context, node, new File(destDir.getPath() + File.separator + node.getName()), uiCallbackHandler);
				} else {
					copyNodeFile(context, node, new File(destDir.getPath() + File.separator + node.getName()), uiCallbackHandler);
				}
			}
		}
	}

	/**
	 * java.io mirror of copyNodeDirectory, with the same SecurityException on a failed makeDirs
	 * and the same depth-first order.
	 */
	private static void copyDirectory(Context context, File srcDir, File destDir, Handler uiCallbackHandler)
			throws RemoteException, IOException {

		if (!makeDirs(context, destDir)) {
			throw new SecurityException("make dir fail........");
		}

		File[] childFiles = srcDir.listFiles();
		if (childFiles != null) {
			for (File file : childFiles) {
				if (file.isDirectory()) { // 是文件夹 递归
					// Rebuilds the child path from srcDir and the name, which names the same entry
					// as file.
					copyDirectory(context, new File(srcDir.getPath() + File.separator + file.getName()), 
							new File(destDir.getPath() + File.separator + file.getName()), 
							uiCallbackHandler);
				} else {
					copyFile(context, file, new File(destDir.getPath() + File.separator + file.getName()), uiCallbackHandler);
				}
			}
		}
	}

	/**
	 * Tries File.delete, then the remote service, whose answer is final unless it throws
	 * RemoteException, then MediaStore. Returns true once the file no longer exists, including
	 * when it was already absent.
	 */
	@SuppressLint("NewApi")
	private static boolean deleteSingleFile(Context context, File file) {
		if (!file.exists()) {
			return true;
		}
		if (file.delete()) {
			return true;
		}

		if (remoteService != null) {
			try {
				return remoteService.removeFile(file.getAbsolutePath());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return false;
		}

		// Fall back to deleting through the media store
		final Uri uri = MediaStore.Files.getContentUri("external");
		final ContentResolver resolver = context.getContentResolver();
		// A directory that still lists entries returns false without touching the media store, so
		// deleteDirectoryContents must empty it first.
		if (file.isDirectory()) {
			String[] subFiles = file.list();
			if (subFiles != null && subFiles.length > 0) {
				return false;
			}
		}

		String[] whereArgs = {file.getAbsolutePath()};

		resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", whereArgs);
		if (file.exists()) { // Try to create new values and delete....
			try {
				// Inserts an image row for this path so the provider holds an entry for it, then
				// deletes by path again. Failures are only logged, and the exists() check below
				// decides the result.
				ContentValues tempContentValues = new ContentValues();
				tempContentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tempContentValues);
				resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", whereArgs);
			} catch (Exception e) {
				Log.e("Util_", "[delete]--eee file:" + file.getAbsolutePath());
			}
		}

		return !file.exists();
	}

	/**
	 * Exact string match of the absolute path against stored paths; returns false when no list is
	 * loaded.
	 */
	public static boolean isQuickAccess(File file) {
		if (customQuickAccessList != null) {
			String path = file.getAbsolutePath();
			for (CustomQuickAccess quickAccess : customQuickAccessList) {
				if (TextUtils.equals(quickAccess.getPath(), path)) {
					return true;
				}
			}
		}
		return false;
	}

	public static FileOperation getFileWriter() {
		return fileWriter;
	}

	/**
	 * Streams srcNode's content URI into destFile, through the remote file descriptor when
	 * fileWriter is set, otherwise through openOutputStream. After each read the Handler gets a
	 * Message whose arg1 is the byte count just written, so a receiver sums arg1 for progress. For
	 * example, a 12000-byte file read with full 5125-byte buffers posts 5125, 5125 and 1750.
	 */
	private static void copyNodeFile(Context context, DocumentFile srcNode,
									 File destFile, Handler uiCallbackHandler) throws RemoteException, IOException {
		InputStream is = context.getContentResolver().openInputStream(srcNode.getUri());
		BufferedInputStream bis = new BufferedInputStream(is);

		byte[] buffer = new byte[5125];
		int cnt = 0;

		if (fileWriter != null) {
			int fd = fileWriter.openFile(destFile.getAbsolutePath(), false);
			while ((cnt = bis.read(buffer)) != -1) {
				fileWriter.writeBlock(fd, buffer, 0, cnt);
				if (uiCallbackHandler != null) {
					Message message = uiCallbackHandler.obtainMessage();
					message.arg1 = cnt;
					uiCallbackHandler.sendMessage(message);

				}
			}
			fileWriter.closeFile(fd);
		} else {
			OutputStream fos = openOutputStream(context, destFile);

			BufferedOutputStream bos = new BufferedOutputStream(fos);
			while ((cnt = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, cnt);
				if (uiCallbackHandler != null) {
					Message message = uiCallbackHandler.obtainMessage();
					message.arg1 = cnt;
					uiCallbackHandler.sendMessage(message);

				}

			}
			bos.flush();
			bos.close();
			fos.close();
		}

		bis.close();
		is.close();
	}

	/**
	 * Recurses into subdirectories, each of which deletes itself at the end of its own call,
	 * deletes the files, then deletes targetDirectory itself. When listFiles returns null, nothing
	 * is deleted, not even the directory.
	 */
	private static void deleteDirectoryContents(Context context, File targetDirectory) {
		File[] files = targetDirectory.listFiles();

		if (files != null) {
			if (files.length > 0) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteDirectoryContents(context, file);
					} else {
						deleteSingleFile(context, file);
					}
				}
			}

			deleteSingleFile(context, targetDirectory);
		}
	}

	/**
	 * java.io twin of copyNodeFile, reading from a FileInputStream, with the same fileWriter
	 * choice and the same per-chunk progress messages.
	 */
	private static void copyFile(Context context, File srcFile, File destFile, Handler uiCallbackHandler)
			throws RemoteException, IOException {
		FileInputStream fis = new FileInputStream(srcFile);
		BufferedInputStream bis = new BufferedInputStream(fis);

		byte[] buffer = new byte[5125];
		int cnt = 0;

		if (fileWriter != null) {
			int fd = fileWriter.openFile(destFile.getAbsolutePath(), false);
			while ((cnt = bis.read(buffer)) != -1) {
				fileWriter.writeBlock(fd, buffer, 0, cnt);
				if (uiCallbackHandler != null) {
					Message message = uiCallbackHandler.obtainMessage();
					message.arg1 = cnt;
					uiCallbackHandler.sendMessage(message);

				}
			}
			fileWriter.closeFile(fd);
		} else {
			OutputStream fos = openOutputStream(context, destFile);

			BufferedOutputStream bos = new BufferedOutputStream(fos);
			while ((cnt = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, cnt);
				if (uiCallbackHandler != null) {
					Message message = uiCallbackHandler.obtainMessage();
					message.arg1 = cnt;
					uiCallbackHandler.sendMessage(message);

				}

			}
			bos.flush();
			bos.close();
			fos.close();
		}

		bis.close();
		fis.close();
	}

	/**
	 * Removes only the first entry whose path matches, and saves even when nothing matched.
	 */
	public static void removeQuickAccessByPath(File file) {
		final String path = file.getAbsolutePath();
		Iterator<CustomQuickAccess> iterator = customQuickAccessList.iterator();
		while (iterator.hasNext()) {
			if (TextUtils.equals(iterator.next().getPath(), path)) {
				iterator.remove();
				break;
			}
		}
		saveQuickAccess();
	}

	public static SystemOperation getRemoteService() {
		return remoteService;
	}

	/**
	 * Tries a rename into destDir first, which sends no progress messages. Otherwise it copies,
	 * and it deletes the source only after a successful copy, so a failed move leaves the source
	 * in place.
	 */
	public static OperationResult moveFile(Context context, File srcFile, File destDir, Handler uiCallbackHandler) {
		OperationResult operationResult = new OperationResult();
		if (srcFile.renameTo(new File(destDir, srcFile.getName()))) {
			operationResult.setSuccess("移动成功");
			return operationResult;
		}
		
		// Rename failed, so copy and then delete the source
		operationResult = copyFileTo(context, srcFile, destDir, uiCallbackHandler);
	
		if (operationResult.isSuccess()) {
			deleteFileOrDir(context, srcFile);

			operationResult.setSuccess("移动成功");
			return operationResult;
		} else {
			// Keeps the copy classification but swaps the copy-failure wording for move-failure
			// wording in the message.
			operationResult.setFailure(operationResult.getMessage().replace("复制失败", "移动失败"));
			return operationResult;
		}
	}

	/**
	 * An existing path returns whether it is a directory, so an existing regular file yields
	 * false. Otherwise it tries mkdirs, then the remote service, whose result is final unless it
	 * throws RemoteException, then MediaStore.
	 */
	@SuppressLint("NewApi")
	public static boolean makeDirs(Context context, File dir) {

		if (dir.exists()) {
			return dir.isDirectory();
		}

		if (dir.mkdirs()) {
			return true;
		}

		if (remoteService != null) {
			try {
				return remoteService.makeDirs(dir.getAbsolutePath());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return false;
		}

		// Fall back to creating the directory through the media store
		Uri uri = MediaStore.Files.getContentUri("external");
		ContentResolver resolver = context.getContentResolver();
		ContentValues tempContentValues = new ContentValues();
		tempContentValues.put(MediaStore.MediaColumns.DATA, dir.getAbsolutePath());
		// Inserts a row for the directory path, then inserts and deletes a placeholder image row
		// inside it; success is judged only by dir.exists() afterwards.
		resolver.insert(uri, tempContentValues);

		tempContentValues = new ContentValues();
		tempContentValues.put(MediaStore.MediaColumns.DATA, dir.getAbsolutePath() + "/temp.jpg");
		Uri placeholderUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tempContentValues);
		if (placeholderUri != null) {
			resolver.delete(placeholderUri, null, null);
		}
		return dir.exists();
	}

	public static int getFileSortType() {
		return fileSortType;
	}

	/**
	 * Creates parent directories first but ignores makeDirs' result, so the FileOutputStream
	 * attempt decides. Any exception there switches, on API 11 and above, to deleting an existing
	 * MediaStore row for the path, inserting a fresh row and opening the stream through the
	 * resolver. A null insert URI becomes an IOException.
	 */
	@SuppressLint("NewApi")
	public static OutputStream openOutputStream(Context context, File file) throws IOException {
		// 检查要写的文件是否存在
		if (file.exists()) {
			// 先检查想要找的文件是不是目录
			if (file.isDirectory()) {
				throw new IOException("File exists and is a directory.");
			}

		}

		try {
			// 真正建立文件
			if (!file.exists()) {
				makeDirs(context, file.getParentFile());
			}

			return new FileOutputStream(file);
		} catch (Exception ex) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				throw new IOException("eeeeeeeeeeeeee....");
			} else {
				Uri uri = MediaStore.Files.getContentUri("external");
				ContentResolver resolver = context.getContentResolver();

				resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?",
						new String[] { file.getAbsolutePath() });

				ContentValues tempContentValues = new ContentValues();
				tempContentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

				Uri fileUri = resolver.insert(uri, tempContentValues);
				if (fileUri == null) {
					throw new IOException("Internal error.");
				}
				return resolver.openOutputStream(fileUri);
			}
		}
	}

	public static boolean isSpecialDevice() {
        return isSpecialDevice;
    }

	public static boolean isShowHiddenFiles() {
		return showHiddenFiles;
	}

	public static boolean isShowSmallTxtFiles() {
		return showSmallTxtFiles;
	}

	public static boolean isSpeakOrderEnabled() {
		return speakOrderEnabled;
	}

	public static boolean isAllowEnglishFileNameTranslate() {
		return allowEnglishFileNameTranslate;
	}

	/**
	 * Rereads every preference field from PersistentMap. The values are cached in statics, so
	 * later stored changes take effect only after another call; note the mixed key spellings such
	 * as speakorderSetting.
	 */
	public static void loadSettings() {
		showHiddenFiles = PersistentMap.getInstance().getBoolean("showHiddenFiles", false);
		showSmallTxtFiles = PersistentMap.getInstance().getBoolean("showSmallTxtFiles", false);

		fileSortType = PersistentMap.getInstance().getInt("FileSortType", 0);
		classifyFileSortType = PersistentMap.getInstance().getInt("ClassifyFileSortType", 0);

		allowEnglishFileNameTranslate = PersistentMap.getInstance().
				getBoolean("AllowEnglishFileNameTranslate", false);

		speakOrderEnabled = PersistentMap.getInstance().getBoolean("speakorderSetting", false);
	}
	
	/**
	 * Serializes the list with CustomQuickAccess.PROPERTY_FILTER under the custom_quick_access key
	 * that init reads, then writes the map to disk quietly.
	 */
	public static void saveQuickAccess() {
		String data = JSON.toJSONString(customQuickAccessList,
				CustomQuickAccess.PROPERTY_FILTER);
		PersistentMap.getInstance().putString("custom_quick_access", data);
		PersistentMap.getInstance().saveQuietly();
	}

	/**
	 * Mutable outcome of a copy or move. It starts as a failure with a null message, and each
	 * setSuccess or setFailure replaces both the flag and the message, so the last call wins,
	 * which moveFile relies on when it relabels a copy result.
	 */
	static class OperationResult {
		private boolean success = false;
		private String message = null;
		
		private void setMessage(String message) {
			this.message = message;
		}
		
		public String getMessage() {
			return message;
		}
		
		public void setFailure(String message) {
			this.success = false;
			this.setMessage(message);
		}
		
		public void setSuccess(String message) {
			this.success = true;
			this.setMessage(message);
		}
		
		public boolean isSuccess() {
			return success;
		}
	}
}
