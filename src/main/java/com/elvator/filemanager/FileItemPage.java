/*
 * Builds the action menu for one selected file entry, for several selected entries, or for a saved
 * quick-access folder, and carries out the action the user picks. loadItems turns the FileAction
 * values passed to the constructor into menu rows, and adds a sort toggle and quick-access reorder
 * rows where they apply. onSubItemClick maps the chosen row back to an action and calls the
 * matching private helper. Copy and move store their sources in static clipboard lists shared by
 * every instance, so a page opened later on a target folder can paste them. Compress, decompress,
 * delete and paste run in progress activities started with request code 18, and onActivityResult
 * then drops vanished entries from the parent list and navigates back.
 */
package com.elvator.filemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.InputType;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import app.dialog.BaseDialog.CloseListener;
import app.dialog.ConfirmDialog;
import app.dialog.InputDialog;
import app.dialog.InputDialog.ResultListener;
import app.hardware.StorageUtils;

import com.elvator.common.AppContextHolder;
import com.elvator.common.AppUtils;
import com.elvator.common.CommonListItem;
import com.elvator.common.PersistentMap;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.filemanager.FileCopyTask.CopyCallback;
import com.elvator.filemanager.bean.CustomQuickAccess;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.HandlerEntry;
import com.elvator.support.ui.ListPageHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileItemPage extends ListPageHandler
{
	/**
	 * Shared by all pages: true when the clipboard holds a copy, false for a move. pasteFiles
	 * reads it to word the prompt and to choose the copy_mode extra.
	 */
	private static boolean isCopy = false;
	/**
	 * Sources recorded by MOVE or COYP on a page like this one. pasteFiles uses them only while
	 * clipboardItems is empty.
	 */
	private static final List<BaseFileItem> clipboardFiles = new ArrayList<>();
	/**
	 * Sources set through setClipboard. When this list is non-empty, pasteFiles uses it instead of
	 * clipboardFiles.
	 */
	private static final List<FileItem2> clipboardItems = new ArrayList<>();
	/**
	 * Created when the class is loaded and bound to that thread's looper. Its only use is delaying
	 * the parent refresh after an operation finishes.
	 */
	private static final Handler handler = new Handler();
	
	/**
	 * Entries that multi-item actions work on. In single-entry pages it holds just currentEntry.
	 * After a finished operation the whole list goes to parent.removeMissingFiles.
	 */
	private final List<BaseFileItem> fileItems = new ArrayList<>();
	/**
	 * Set to true only by the list constructor, and only when it gets more than one item. It
	 * decides whether delete, compress and copy/move use all fileItems or only currentEntry.
	 */
	private final boolean multiSelect;
	
	/**
	 * List page the menu was opened from. It is null for a quick-access page, and then
	 * onActivityResult only goes back one level.
	 */
	private final BaseFileList parent;
	/**
	 * Entry whose name appears in titles and prompts, and the target of every single-item action.
	 * For a selection it is the first item.
	 */
	private final BaseFileItem currentEntry;
	/**
	 * Actions offered, in menu order. onSubItemClick finds the chosen action by comparing the
	 * row's index with each action's ordinal.
	 */
	private final FileAction[] actions;
	/**
	 * Set only by the quick-access constructor. When non-null, it enables the 1001–1004 reorder
	 * rows and the confirmed removal path.
	 */
	private CustomQuickAccess quickAccess;
	
	public FileItemPage(CommonListActivity activity, BaseFileList parent, BaseFileItem item,
			FileAction...actions) {
		super(activity);
		this.parent = parent;
		currentEntry = item;
		fileItems.add(item);
		this.actions = actions;
		multiSelect = false;
	}
	
	/**
	 * Used from a category list: mainItem drives prompts and single-item actions, while items
	 * fills fileItems. multiSelect stays false here, so only removeAllPackages and the parent
	 * refresh see the full list.
	 */
	public FileItemPage(CommonListActivity activity, FileCategoryList parent,
		BaseFileItem mainItem,List<BaseFileItem> items, FileAction...actions) {
		super(activity);
		this.parent = parent;
		this.currentEntry = mainItem;
		fileItems.addAll(items);
		this.actions = actions;
		multiSelect = false;
	}
	
	/**
	 * items.get(0) runs before anything else, so the list must be non-null and non-empty. A
	 * one-item list behaves like the single-entry constructor.
	 */
	public FileItemPage(CommonListActivity activity, BaseFileList parent,
			List<BaseFileItem> items, FileAction...actions) {
		super(activity);
		this.parent = parent;
		this.currentEntry = items.get(0);
		fileItems.addAll(items);
		this.actions = actions;
		multiSelect = (items != null && items.size() > 1);
	}
	
	/**
	 * Builds the entry from the stored file and calls run() on it before use. parent stays null,
	 * so no list is refreshed after operations.
	 */
	public FileItemPage(CommonListActivity activity, CustomQuickAccess quickAccess,
			FileAction...actions) {
		super(activity);
		this.parent = null;
		this.quickAccess = quickAccess;
		File file = quickAccess.getFile();
		this.currentEntry = new BaseFileItem(file);
		currentEntry.run();
		fileItems.add(currentEntry);
		this.actions = actions;
		multiSelect = false;
	}
	
	/**
	 * While a manual scan is already running, it only speaks a busy prompt. Otherwise it asks for
	 * confirmation, then scans currentEntry's file with the manual flag set.
	 */
	private void scanFiles() {
		if (MediaFileScanner.isManualScan()) {
			SpeechManager.getInstance().speak("正在扫描请稍后！");
			return;
		}
		ConfirmDialog.showConfirm(activity, "扫描文件可能需要比较长的时间，确定要扫描文件吗？", new CloseListener() {
		@Override
		public void onClose(boolean confirmed) {
			if (confirmed) {
				SpeechManager.getInstance().speak("开始扫描");
				MediaFileScanner.scanFiles(activity, true, new File[] { currentEntry.getFile() });
			}
		}});
	}
	
	/**
	 * Sets the first SIM slot's ringtone (slotId 0) through the system-operation broadcast when
	 * that is supported. Otherwise it calls setRingtoneBySim with code 1. Either way the menu is
	 * popped.
	 */
	private void setRingtone() {
		if (AppContextHolder.isDualSimBroadcastSupported()) {
			Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
			intent.putExtra("so", "setActualRingtoneUriBySubId");
			intent.putExtra("slotId", 0);
			intent.putExtra("path", currentEntry.getFile().getAbsolutePath());
			activity.sendBroadcast(intent);
		} else {
			AppContextHolder.setRingtoneBySim(activity, currentEntry.getFile().getAbsolutePath(), 1, false);
		}
		activity.goBack();
	}
	
	/**
	 * Same as setRingtone but for slotId 1, with code 8 on the fallback path.
	 */
	private void setRingtoneSim2() {
		if (AppContextHolder.isDualSimBroadcastSupported()) {
			Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
			intent.putExtra("so", "setActualRingtoneUriBySubId");
			intent.putExtra("slotId", 1);
			intent.putExtra("path", currentEntry.getFile().getAbsolutePath());
			activity.sendBroadcast(intent);
		} else {
			AppContextHolder.setRingtoneBySim(activity, currentEntry.getFile().getAbsolutePath(), 8, false);
		}
		activity.goBack();
	}

	/**
	 * Always goes through setRingtoneBySim. There is no broadcast path for SMS tones.
	 */
	private void setSmsRingtone() {
		AppContextHolder.setRingtoneBySim(activity, currentEntry.getFile().getAbsolutePath(), 2, true);
		activity.goBack();
	}
	
	/**
	 * Returns -1 when the package is not installed. Every caller compares the result against a
	 * positive minimum, so a missing app always takes the "please install" branch.
	 */
	private static int getAppVersionCode(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo != null ? packageInfo.versionCode : -1;
	}

	/**
	 * Reads the "package,class" string that openWithChooser saved under the extension key. Because
	 * the first group is greedy, the split happens at the last comma: "a.b,a.b.Main" gives package
	 * "a.b" and class "a.b.Main". It returns null when nothing is stored or the value has no text
	 * on one side of a comma.
	 */
	private static ComponentName getOpenWithComponent(Activity activity, File file) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String openWithKey = getOpenWithKey(file);
		String openWithInfo = prefs.getString(openWithKey, null);
		ComponentName componentName = null;
		if (!TextUtils.isEmpty(openWithInfo)) {
			Pattern p = Pattern.compile("^(.+),(.+)$");
			Matcher m = p.matcher(openWithInfo);
			if (m.matches()) {
				String packageName = m.group(1);
				String className = m.group(2);
				componentName = new ComponentName(packageName, className);
			}
		}
		
		return componentName;
	}
	
	/**
	 * Builds the new path in the same parent folder. For a file, the old extension is kept unless
	 * AllowChangeFileSuffix is set. Renaming "song.mp3" to "tune" gives "tune.mp3". "README" has
	 * no dot, and ".nomedia" has its dot at index 0, so both take the bare new name. Folders never
	 * get a suffix.
	 */
	private File renameFile(File file, String fileName) {
		String path = file.getParent() + "/";
		String filePath;
		if (file.isFile() && !PersistentMap.getInstance().getBoolean("AllowChangeFileSuffix", false)) {
			String name = file.getName();
			int idx = name.lastIndexOf(".");
			if (idx > 0) {
				String suffix = name.substring(idx, name.length());
				filePath = path + fileName + suffix;
			} else {
				filePath = path + fileName;
			}
		} else {
			filePath = path + fileName;
		}
		
		File newFile = new File(filePath);
		// An existing target is refused and null is returned, so the caller keeps the old entry
		// unchanged.
		if (newFile.exists()) {
			SpeechManager.getInstance().speakToEnd("重命名失败，文件或文件夹重名");
			return null;
		}
        
		// For photos and videos, the MediaStore row is first repointed in place by matching its
		// DATA column to the old path. For any other category, or when no row matched, both the
		// old and the new path are rescanned so the media index drops one and adds the other.
		if (FileOperations.renameFile(file, filePath)){
			int updatedRows = 0;
			FileCategory type = FileCategory.fromFile(file);
			if (type == FileCategory.PHOTO) {
				ContentValues values = new ContentValues();
				values.put(MediaColumns.DATA, newFile.getAbsolutePath());
				ContentResolver resolver = activity.getContentResolver();
				updatedRows = resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
						MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});	
			} else if (type == FileCategory.VIDEO) {
				ContentValues values = new ContentValues();
				values.put(MediaColumns.DATA, newFile.getAbsolutePath());
				ContentResolver resolver = activity.getContentResolver();
				updatedRows = resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
						MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
			}
		    if (updatedRows <= 0) {
		        MediaFileScanner.scanFiles(activity, new File[] { file, newFile });
		    }
			SpeechManager.getInstance().speakToEnd("重命名成功！");
			return newFile;
		} else {
			// The failure prompt tells the user the phone does not let this app write to the
			// external SD card.
			SpeechManager.getInstance().speakToEnd("重命名失败,您的手机不允许青禾文件管理器写外置存储卡,您可以使用原生文件管理器进行此项操作");
			return null;
		}
	}
	
	/**
	 * Static so other list pages can open entries directly. Steps in order: folders push a list
	 * page, files on USB storage are copied first, a remembered "open with" app is tried next, and
	 * then a handler is chosen by category.
	 */
	public static void openFile(final CommonListActivity activity, BaseFileItem node) {
		final File file = node.getFile();
		final FileCategory category = node.getCategory();
        if (category == FileCategory.FOLDER) {
			// Folders under Android/data need Storage Access Framework access. On API 33 and
			// above, the Android/data root itself still opens as a plain list. Otherwise a
			// persisted tree grant leads to a DocumentFile browser, and without one, tree access
			// is requested with request code 20.
			if (SafUtils.isAndroidDataFile(node.getFile())) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
						TextUtils.equals(file.getAbsolutePath(), Environment.getExternalStorageDirectory() + "/Android/data")) {
					activity.pushPage(new FileListPage(activity, node));
					return;
				}

				if (SafUtils.hasPersistedAccess(activity, file)) {
					Uri treeUri = Uri.parse(SafUtils.toTreeUriString(file.getAbsolutePath()));
					DocumentFile documentFile = DocumentFile.fromTreeUri(activity, treeUri);
					FileItem2 item = new FileItem2(documentFile);
					activity.pushPage(new FolderBrowser(activity, item));
				} else {
					SafUtils.requestTreeAccess(activity, file, 20);
				}
				return;
			}

        	activity.pushPage(new FileListPage(activity, node));
        	return;
        }

        if (UsbStorageMonitor.isOnUsb(file)) {
        	// The callback gets the local copy and passes it to openFile again, so the rest of the
        	// flow works on that copy.
        	FileCopyTask.start(activity, file, new CopyCallback() {

				@Override
				public void onCopied(File file) {
					BaseFileItem fileItem = new BaseFileItem(file);
					openFile(activity, fileItem);
				}});
        	return;
        }
        
		// If the remembered component fails to start, tryOpenWithComponent returns false and the
		// category defaults below take over.
		ComponentName openWithComName = getOpenWithComponent(activity, file);
		boolean isOk = openWithComName != null && tryOpenWithComponent(activity, openWithComName, file);
		if (isOk) {
			return;
		}
		
		switch (category) {
			case BOOK:
				// Only txt, doc, docx and pdf are sent to a reader, compared case-insensitively.
				// Any other book extension gets a prompt to pick an app through "open with".
				String name = node.getName().toLowerCase(Locale.ENGLISH);
				if (name.endsWith(".txt") || name.endsWith(".doc") ||
					name.endsWith(".docx") || name.endsWith(".pdf")) {
					// On devices where StorageUtils.isZteDevice is false, a dedicated reader
					// component is started. If that throws anything, a second reader package is
					// tried through a URI, but only when its version code is at least 3247 and
					// only for .txt files.
					if (!StorageUtils.isZteDevice()) {
						try {
							ComponentName componentName = new ComponentName("com.elvator.book", "com.elvator.book.BookContentRead");
					    	Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.putExtra("BookPathName", file.getAbsolutePath());
							intent.putExtra("StartFrom", 0);
							intent.setComponent(componentName);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						} catch (Exception e) {
							int versionCode = getAppVersionCode(activity, "com.dmrjkj.dmlive");
							if (versionCode >= 3247) {
								if (name.endsWith(".txt")) {
									// The path is encoded with "/" left as is, so "/sdcard/a
									// b.txt" becomes "/sdcard/a%20b.txt". The file name is fully
									// encoded.
									String dataString = String.format("life://book.read:8888/BookReadActivity?file=%s&name=%s",
											Uri.encode(file.getAbsolutePath(), "/"), Uri.encode(file.getName()));
									Uri data = Uri.parse(dataString);
									Intent intent = new Intent(Intent.ACTION_VIEW, data);
									intent.setPackage("com.dmrjkj.dmlive");
									activity.startActivity(intent);
								} else {
									SpeechManager.getInstance().speak("青禾生活伴侣不支持该文件格式，请下载青禾读书或者选择其他打开方式");
								}
 							} else {
								SpeechManager.getInstance().speak("请先在青禾市场下载安装青禾读书或青禾生活伴侣后再来打开");
							}
						}
					} else {
						// On devices where isZteDevice is true, a combined reader package is
						// started instead. Only ActivityNotFoundException is caught here.
						try {
							ComponentName componentName = new ComponentName("com.elvator.musicbook", "com.elvator.book.BookContentRead");
					    	Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.putExtra("BookPathName", file.getAbsolutePath());
							intent.putExtra("StartFrom", 0);
							intent.setComponent(componentName);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							SpeechManager.getInstance().speakToEnd("您尚未安装听书机, 请从青禾市场上免费下载安装");
						}
					}
				} else {
					SpeechManager.getInstance().speak("不支持打开该文件格式，请点击打开方式选择");
				}
			break;
			case AUDIO_MUSIC:
			case AUDIO_RECORD:
				// Mirrors the book branch: first a dedicated player component, then a URI fallback
				// to the second package when its version code is at least 3247. On isZteDevice
				// devices the combined package is used instead.
				if (!StorageUtils.isZteDevice()) {
					try {
						ComponentName componentName = new ComponentName("com.elvator.music", "com.elvator.music.MusicPlayUI");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("MusicPathName", file.getPath());
						intent.setComponent(componentName);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					} catch (Exception e) {
						int versionCode = getAppVersionCode(activity, "com.dmrjkj.dmlive");
						if (versionCode >= 3247) {
							String dataString = String.format("life://music.play:8888/MusicPlayUI?url=%s&type=online&name=%s",
									Uri.encode(file.getAbsolutePath(), "/"), Uri.encode(file.getName()));
							Uri data = Uri.parse(dataString);
							Intent intent = new Intent(Intent.ACTION_VIEW, data);
							intent.setPackage("com.dmrjkj.dmlive");
							activity.startActivity(intent);
						} else {
							SpeechManager.getInstance().speak("请先在青禾市场下载安装青禾音乐或青禾生活伴侣后再来试听");
						}
					}
				} else {
					try {
						ComponentName componentName = new ComponentName("com.elvator.musicbook", "com.elvator.music.MusicPlayUI");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("MusicPathName", file.getPath());
						intent.setComponent(componentName);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					} catch (Exception e) {
						SpeechManager.getInstance().speakToEnd("您尚未安装听书机, 请从青禾市场上免费下载安装");
					}
				}
			break;
			case PHOTO:
				try {
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    // The MIME type comes from the file URI's extension. For unknown extensions
				    // MimeTypeMap returns null and the intent has no type.
				    String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
				    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
					intent.setDataAndType(Uri.fromFile(file), mimeType);
					intent.setPackage("com.elvator.rmbread");
					intent.putExtra("url", file.getAbsolutePath());
					intent.putExtra("title", file.getName());
					intent.putExtra("isLocal", true);
					activity.startActivity(intent);
				} catch (Exception e) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(file), "image/*");
						activity.startActivity(intent);
					} catch (Exception ex) {
						SpeechManager.getInstance().speakToEnd("您的系统中尚未安装图片软件, 请从市场上下载安装");
					}
				}
			break;
			case VIDEO:
				try {
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
				    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
					intent.setDataAndType(Uri.fromFile(file), mimeType);
					intent.setPackage("com.elvator.rmbread");
					intent.putExtra("url", file.getAbsolutePath());
					intent.putExtra("title", file.getName());
					intent.putExtra("isLocal", true);
					activity.startActivity(intent);
					break;
				} catch (Exception e) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(file), "video/*");
						activity.startActivity(intent);
					} catch (Exception ex) {
						SpeechManager.getInstance().speakToEnd("您的系统中尚未安装视频软件, 请从市场上下载安装");
					}
				}
			break;
			// Asks for confirmation, then hands the file path to an external speech service with
			// the "effectTheme" command, the same call sendEffectTheme makes without asking.
			case EFFECT_THEME:
				ConfirmDialog.showConfirm(activity, "确定要将" + file.getName() + "音效主题包导入主题模式吗？",
						new CloseListener() {
					@Override
					public void onClose(boolean confirmed) {
						if (confirmed) {
							Intent appIntent = new Intent();
							appIntent.setComponent(new ComponentName("com.elvator.phoneapp",
									"com.elvator.phoneapp.SpeakServiceForApp"));
							appIntent.putExtra("ExtraCommand", "effectTheme");
							appIntent.putExtra("filePath", file.getAbsolutePath());
							activity.startService(appIntent);
						}
					}
				});
				
				break;
			case APK:
				// Below Android N, a plain file URI is used. The break runs only when the launch
				// succeeds; on failure the FileProvider path below is tried as well.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					try {
						Intent promptInstall = new Intent(Intent.ACTION_VIEW);
						promptInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(promptInstall);
						break;
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
				}
				
				try {
					// From Android N on, file URIs cannot be passed to other apps, so a content
					// URI from this app's FileProvider is used with a read grant.
					Uri data = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
					Intent promptInstall = new Intent(Intent.ACTION_VIEW);
					promptInstall.setDataAndType(data, "application/vnd.android.package-archive");
					promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(promptInstall);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
					
					try {
						Uri data = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
						// Last resort: reads ACTION_INSTALL_PACKAGES by reflection and starts that
						// action. All failures are only printed.
						final Field actionField = Intent.class.getDeclaredField("ACTION_INSTALL_PACKAGES");
						final String actionInstallPackage = (String) actionField.get(null);
						Intent promptInstall = new Intent(actionInstallPackage).setData(data);
						promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(promptInstall);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			break;
			default:
				// Generic implicit view with no chooser. When no app matches, a prompt says no app
				// was found for this file type.
				try {
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
				    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				     
				    intent.setDataAndType(Uri.fromFile(file), mimeType);
					intent.putExtra("url", file.getAbsolutePath());
					intent.putExtra("title", file.getName());
					intent.putExtra("isLocal", true);
					activity.startActivity(intent);
				} catch (Exception e) {
					SpeechManager.getInstance().speak("尚未找到打开此类文件的应用程序,您可以尝试在青禾市场上查找并下载安装所需的应用程序。");
				}
			break;
		}
	}
	
	/**
	 * After confirmation, extracts the archive into its own directory (fifth argument 1, where
	 * decompressTo passes 2). The progress activity reports back with the caller's requestCode.
	 */
	public static void decompressFile(final CommonListActivity activity, final BaseFileItem fileItem, final int requestCode) {
		ConfirmDialog.showConfirm(activity, "确定要解压文件" + fileItem.getName() + "到文件所在目录吗？",
				new CloseListener() {
			@Override
			public void onClose(boolean confirmed) {
				if (confirmed) {
					// The fourth argument picks the archive handling, 0 for ".rar" (in any case) and
					// 1 otherwise.
					if (fileItem.getName().toLowerCase(Locale.ENGLISH).endsWith(".rar")) {
						DecompressionProgress.prepare(null, fileItem.getFile(), null, 0, 1);
					} else {
						DecompressionProgress.prepare(null, fileItem.getFile(), null, 1, 1);
					}
					Intent intent = new Intent(activity, DecompressionProgress.class);
					activity.startActivityForResult(intent, requestCode);
				}
			}
		});
	}
	
	/**
	 * Replaces the clipboard with DocumentFile-based items. clipboardFiles is cleared so that
	 * pasteFiles takes the item path.
	 */
	public static void setClipboard(boolean copyMode, List<FileItem2> items) {
		isCopy = copyMode;
		clipboardFiles.clear();
		clipboardItems.clear();
		clipboardItems.addAll(items);
	}
	
	private void sendEffectTheme(File file) {
		Intent appIntent = new Intent();
		appIntent.setComponent(new ComponentName("com.elvator.phoneapp",
				"com.elvator.phoneapp.SpeakServiceForApp"));
		appIntent.putExtra("ExtraCommand", "effectTheme");
		appIntent.putExtra("filePath", file.getAbsolutePath());
		activity.startService(appIntent);
	}
	
	/**
	 * Returns false on any launch exception, for example when the saved app has been uninstalled,
	 * so openFile can fall back. A null component makes this a plain implicit view.
	 */
	private static boolean tryOpenWithComponent(Activity activity, ComponentName openWithComName, File file) {
		try {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (openWithComName != null) {
				intent.setComponent(openWithComName);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String mimeType = BaseFileItem.getMimeTypeOf(file);
			intent.setDataAndType(uri, mimeType);
			intent.putExtra("url", file.getAbsolutePath());
			intent.putExtra("title", file.getName());
			intent.putExtra("isLocal", true);
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The key is built from the text after the last dot. A name without a dot uses the whole name:
	 * "Makefile" gives "open_with_Makefile". Case is kept, so "a.PDF" and "a.pdf" get separate
	 * keys.
	 */
	private static String getOpenWithKey(File file) {
		String name = file.getName();
		String suffix = name.substring(name.lastIndexOf(".") + 1);
		return "open_with_" + suffix;
	}
	
	/**
	 * Asks the speech service to run OCR on the image. It needs that app at version code 4231 or
	 * higher, and otherwise speaks an upgrade prompt.
	 */
	private void ocrImage(File file) {
		int versionCode = AppUtils.getAppVersionCode(activity, "com.elvator.phoneapp");
		if (versionCode < 4231) {
			SpeechManager.getInstance().speak("请升级青禾安卓到最新版后再试！");
			return;
		}
		
		Intent appIntent = new Intent();
		appIntent.setComponent(new ComponentName("com.elvator.phoneapp",
				"com.elvator.phoneapp.SpeakServiceForApp"));
		appIntent.putExtra("ExtraCommand", "imageOcr");
		appIntent.putExtra("filePath", file.getAbsolutePath());
		activity.startService(appIntent);
	}
	
	/**
	 * Files on USB storage are copied first, and the copy comes back through the callback. The
	 * MIME type here is taken from currentEntry.
	 */
	private void openWithChooser(final File file) {
		if (UsbStorageMonitor.isOnUsb(file)) {
			FileCopyTask.start(activity, file, new CopyCallback() {

				@Override
				public void onCopied(File file) {
					openWithChooser(file);
				}});
        	return;
		}
		
    	Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, currentEntry.getMimeType());
		intent.putExtra("url", file.getAbsolutePath());
		intent.putExtra("title", file.getName());
		intent.putExtra("isLocal", true);
		
		final PackageManager pm = activity.getPackageManager();
		// Lists every activity that can view this type. With none, it speaks a prompt and no
		// chooser page is pushed.
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent , 0);
		if (resolveInfos == null || resolveInfos.isEmpty()) {
			SpeechManager.getInstance().speak("没有可打开的应用");
			return;
		}
		
		activity.pushPage(new ListPageHandler(activity) {
			@Override
			public void loadItems(List<CommonListItem> list) {
				for (int i = 0; i < resolveInfos.size(); i++) {
					ResolveInfo resolveInfo = resolveInfos.get(i);
					String packageName = resolveInfo.activityInfo.packageName;
					String className = resolveInfo.activityInfo.name;
					String appName = resolveInfo.loadLabel(pm).toString();
					Drawable appIcon = resolveInfo.activityInfo.loadIcon(pm);
					list.add(new ComponentShortcutItem(appName, appIcon, packageName, className));
				}
			}
			
			@Override
			public void onItemSelected(CommonListItem item) {
				ComponentShortcutItem componentItem = (ComponentShortcutItem) item;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				String openWithKey = getOpenWithKey(file);
				String openWith = componentItem.getPackageName() + "," + componentItem.getClassName();
				prefs.edit().putString(openWithKey, openWith).commit();
				
				ComponentName openWithComName = componentItem.getComponentName();
				tryOpenWithComponent(activity, openWithComName, file);
				
				activity.goBackLevels(activity, 2);
			}
			
			@Override
			public String getTitle() {
				return "打开方式选择界面";
			}});
	}
	
	/**
	 * Sends the file to a fixed package with the entry's MIME type. Failures are only printed,
	 * with no spoken feedback.
	 */
	private void openWithEditor(final File file) {
		if (UsbStorageMonitor.isOnUsb(file)) {
			FileCopyTask.start(activity, file, new CopyCallback() {

				@Override
				public void onCopied(File file) {
					openWithEditor(file);
				}});
        	return;
		}
		
		try {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("com.elvator.phoneapp");
			intent.setDataAndType(uri, currentEntry.getMimeType());
			intent.putExtra("url", file.getAbsolutePath());
			intent.putExtra("title", file.getName());
			intent.putExtra("isLocal", true);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the path in a BookPathName extra to a fixed notepad component. Only a missing app is
	 * reported aloud.
	 */
	private void openWithNotepad(final File file) {
		if (UsbStorageMonitor.isOnUsb(file)) {
			FileCopyTask.start(activity, file, new CopyCallback() {

				@Override
				public void onCopied(File file) {
					openWithNotepad(file);
				}});
        	return;
		}
		
		try {
			ComponentName componentName = new ComponentName("com.elvator.notepad", "com.elvator.notepad.Notepad");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("BookPathName", file.getPath());
			intent.setComponent(componentName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			SpeechManager.getInstance().speakToEnd("您尚未安装最新版青禾记事, 请从青禾市场上免费下载安装");
		}
	}
	
	/**
	 * Shares through a FileProvider content URI with a read grant. On one device model the intent
	 * is started directly; everywhere else a system chooser is shown.
	 */
	private void shareFile(final File file) {
		if (UsbStorageMonitor.isOnUsb(file)) {
			FileCopyTask.start(activity, file, new CopyCallback() {

				@Override
				public void onCopied(File file) {
					shareFile(file);
				}});
        	return;
		}
		
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("*/*");
		Uri data = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		shareIntent.putExtra(Intent.EXTRA_STREAM, data);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		try {
			if (AppContextHolder.getDeviceModel().equals("GiONEE_W900_GiONEE")) {
				activity.startActivity(shareIntent);
			} else {
				activity.startActivity(Intent.createChooser(shareIntent, "Share"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Joins size, description and name with commas. The text is spoken with a "[n2]" prefix and
	 * shown in a toast without it.
	 */
	private void showFileInfo() {
		File file = currentEntry.getFile();
		
    	StringBuilder builder = new StringBuilder();
    	builder.append(FileUtils.formatSize(FileOperations.getFileSize(file)));
	    builder.append(",");
	    builder.append(currentEntry.getDescription());
	    builder.append(",");
	    builder.append(currentEntry.getName());
        SpeechManager.getInstance().speak("[n2]" + builder.toString());
        Toast.makeText(activity, builder.toString(), Toast.LENGTH_SHORT).show();
	}
    
	/**
	 * A default name is offered only for a single entry, with its extension stripped unless
	 * AllowChangeFileSuffix is set. "photos.tar" is offered as "photos" and becomes "photos.zip".
	 * A selection starts with an empty field.
	 */
	private void compressFiles() {
		String defaultFileName = null;
		if (!multiSelect) {
	        defaultFileName = currentEntry.getName();
	        if (!PersistentMap.getInstance().getBoolean("AllowChangeFileSuffix", false) &&
	        		currentEntry.getFile().isFile() && defaultFileName.lastIndexOf(".") != -1) {
	            defaultFileName = defaultFileName.substring(0, defaultFileName.lastIndexOf("."));
	        }
		}

		InputDialog.showInput(this, activity.getString(R.string.input_decompression_filename),
				defaultFileName, InputType.TYPE_CLASS_TEXT, InputDialog.defaultValidator,
				new InputDialog.ResultListener() {
					@Override
					public void onResult(String name) {
						ArrayList<File> list = new ArrayList<File>();
						String path = currentEntry.getFile().getParent();
						if (multiSelect) {
							for (BaseFileItem fileItem : fileItems) {
								list.add(fileItem.getFile());
							}
						} else {
							list.add(currentEntry.getFile());
						}
						String zipFileName = name + ".zip";
						// The archive goes into the parent folder of currentEntry, even when
						// several entries are selected. An existing name is refused so nothing is
						// overwritten.
						File file = new File(path, zipFileName);
						if (file.exists()) {
							SpeechManager.getInstance().speakToEnd("文件" + zipFileName + "已存在,请重新输入文件名压缩");
							return;
						}
				
						DecompressionProgress.prepare(list, null, file, 2, 0);
				        Intent intent = new Intent(activity, DecompressionProgress.class);
				        activity.startActivityForResult(intent, 18);
					}
		});
	}
	
	/**
	 * The target folder name is the archive name cut at its last dot, so "a.b.zip" extracts into
	 * "a.b". The fifth argument 2 selects this mode.
	 */
	private void decompressTo() {
		String fileName = currentEntry.getName();
		int index = fileName.lastIndexOf(".");
		String name = index != -1 ? fileName.substring(0, index) : fileName;
		ConfirmDialog.showConfirm(activity, "确定要解压文件" + currentEntry.getName() + "到目录" + name + "吗",
				new CloseListener(){
			@Override
			public void onClose(boolean confirmed) {
				if (confirmed) {
					if (currentEntry.getName().toLowerCase(Locale.ENGLISH).endsWith(".rar")) {
						DecompressionProgress.prepare(null, currentEntry.getFile(), null, 0, 2);
					} else {
						DecompressionProgress.prepare(null, currentEntry.getFile(), null, 1, 2);
					}
			        Intent intent = new Intent(activity, DecompressionProgress.class);
			        activity.startActivityForResult(intent, 18);
				}
			}
        });
	}
	
    /**
     * Removes the stored quick-access record after confirmation and closes the menu.
     */
    private void removeQuickAccess() {
		ConfirmDialog.showConfirm(activity, "确定要移除该快捷访问吗", new CloseListener() {
		@Override
		public void onClose(boolean confirmed) {
			if (confirmed) {
				FileOperations.removeQuickAccess(quickAccess);
				SpeechManager.getInstance().speakToEnd("移除成功");
				activity.goBack();
			}
		}});
    }
	
	/**
	 * The prompt depends on the selection: it names all selected entries, a folder and its
	 * contents, or one file. Deletion runs in the progress activity with mode 3.
	 */
	private void deleteFiles() {
		String msg;
		if (multiSelect) {
			msg = "确定要删除所有选中文件吗？";
		} else if (currentEntry.getFile().isDirectory()) {
			msg = "确定要删除目录" + currentEntry.getName() + "和该目录下的所有文件吗？";
		} else {
			msg = "确定要删除文件" + currentEntry.getName() + "吗？";
		}
		
		ConfirmDialog.showConfirm(activity, msg,
				new CloseListener() {
					@Override
					public void onClose(boolean confirmed) {
						if (confirmed) {
							ArrayList<File> list = new ArrayList<File>();
							if (multiSelect) {
								for (BaseFileItem fileItem : fileItems) {
									list.add(fileItem.getFile());
								}
							} else {
								list.add(currentEntry.getFile());
							}
							
							DecompressionProgress.prepare(list, null, null, 3, 0);
					        Intent intent = new Intent(activity, DecompressionProgress.class);
					        activity.startActivityForResult(intent, 18);
						}
					}
		});
	}
	
	/**
	 * Returns the shared list itself, so callers see and change the same clipboard contents.
	 */
	public static List<FileItem2> getClipboardItems() {
		return clipboardItems;
	}
	
	/**
	 * Creates the folder inside currentEntry, so the entry must be a directory. An existing name
	 * is refused. The menu is closed whether creation succeeded, failed or threw.
	 */
	private void makeDirectory() {
		InputDialog.showInput(this, activity.getString(R.string.input_makedir_name),
			null, InputType.TYPE_CLASS_TEXT, InputDialog.defaultValidator, new InputDialog.ResultListener() {
			@Override
			public void onResult(String folderName) {
		        File base = currentEntry.getFile();
		        File newDir = new File(base, folderName);
		       
		        if (newDir.exists()) {
		            SpeechManager.getInstance().speakToEnd("目录名已存在，请重新操作！");
		        } else {
				try {
					if (FileOperations.makeDirs(activity, newDir)) {
						MediaFileScanner.scanFiles(activity, new File[] { newDir });
						SpeechManager.getInstance().speakToEnd("目录" + newDir.getName() + "创建成功！");
					} else {
						SpeechManager.getInstance().speakToEnd("目录创建失败,您的手机不允许青禾文件管理器写外置存储卡,您可以使用原生文件管理器进行此项操作");
					}
				} catch(Exception e) {
					FileOperations.showOperationError("目录创建失败", base.getPath(), e);
				}
		        }
		        
				activity.goBack();
			}
		});
	}
	
	/**
	 * Reopens the whole folder chain down to this entry's parent. With root /storage/emulated/0
	 * and file …/Music/a/song.mp3, the list fills with a, Music and the root, in that order.
	 */
	private void openParentDirs() {
        File lastFile = currentEntry.getFile();
        File storageRoot = FileUtils.findStorageRoot(lastFile);
		if (storageRoot == null) {
			SpeechManager.getInstance().speak("无法打开该目录");
			return;
		}
		String rootPath = storageRoot.getAbsolutePath();
		
    	List<File> pathList = new ArrayList<>();
    	// Climbs one parent at a time and stops when a parent's absolute path equals rootPath.
    	while (true) {
    		File parentFile = lastFile.getParentFile();
    		pathList.add(parentFile);
    		if (TextUtils.equals(parentFile.getAbsolutePath(), rootPath)) {
    			break;
    		}
    		lastFile = parentFile;
    	}

        // The menu is popped first, then pages are pushed from the root downward. Every level
        // except the last (index 0, the file's own folder) is wrapped in a HandlerEntry, which
        // needs the activity to be a FileManagerActivity.
        activity.goBack();
    	for (int i = pathList.size() - 1; i >= 0; i--) {
    		File file = pathList.get(i);
            BaseFileItem dirEntry = new BaseFileItem(file);
        	FileListPage handler = new FileListPage(activity, dirEntry);
        	if (i != 0) {
        		HandlerEntry handlerEntry = new HandlerEntry(handler);
        		((FileManagerActivity) activity).pushPage(handlerEntry);
        	} else {
        		activity.pushPage(handler);
        	}
    	}
	}
	
	private void pasteFiles() {
		// The item-or-file choice is captured here because the confirm callback runs later, after
		// the clipboard might have changed.
		final boolean hasClipboardItems = !clipboardItems.isEmpty();
		boolean hasFileToPaste = false;
		// Paste goes ahead only if at least one source still exists on disk.
		if (clipboardItems.isEmpty()) {
			for (BaseFileItem item : clipboardFiles) {
				if (item.getFile().exists()) {
					hasFileToPaste = true;
					break;
				}
			}
		} else {
			for (FileItem2 item : clipboardItems) {
				if (item.getFile().exists()) {
					hasFileToPaste = true;
					break;
				}
			}
		}
		if (!hasFileToPaste) {
			SpeechManager.getInstance().speak("没有需要粘贴的文件或文件夹");
			return;
		}
		
		StringBuilder msgBuilder = new StringBuilder();
		boolean hasFileExists = false;
		if (!clipboardItems.isEmpty()) {
			msgBuilder.append("文件：");
			for (FileItem2 item : clipboardItems) {
				File file = new File(currentEntry.getFile(), item.getName());
				if (file.exists()) {
					msgBuilder.append(item.getName() + ",");
					hasFileExists = true;
				}
			}
			msgBuilder.append("文件名重复粘贴将覆盖，");
		} else {
			BaseFileItem item = clipboardFiles.get(0);
			File file = item.getFile();
			// Only the first source's folder is compared with the target folder to refuse a paste
			// into the same place.
			if (file.getParent().equals(currentEntry.getFile().getPath())) {
				SpeechManager.getInstance().speakToEnd("不能复制或移动到相同的目录！");
				activity.goBack();
				return;
			}
			String path = currentEntry.getFile().getPath();
			for (BaseFileItem fileItem : clipboardFiles) {
				// Adding a separator to both paths keeps "/a/bc" from matching "/a/b". With target
				// "/a/b/c", "/a/b/c/" starts with "/a/b/", so a paste of "/a/b" is refused.
				if (fileItem.getFile().isDirectory() && (path + File.separator).startsWith(fileItem.getFile().getPath() + File.separator)) {
					SpeechManager.getInstance().speakToEnd("不能复制或移动目录到子目录！");
					activity.goBack();
					return;
				}
			}
			
			msgBuilder.append("文件：");
			// Collects the names that already exist in the target so the confirmation can warn
			// that they will be overwritten.
			for (BaseFileItem fileItem : clipboardFiles) {
				File targetFile = new File(currentEntry.getFile(), fileItem.getName());
				if (targetFile.exists() && !file.getPath().equals(targetFile.getPath())) {
					msgBuilder.append(fileItem.getName() + ",");
					hasFileExists = true;
				}
			}
			
			msgBuilder.append("文件名重复粘贴将覆盖，");
		}

		StringBuilder dialogMsg = new StringBuilder();
		if (hasFileExists) {
			dialogMsg.append(msgBuilder.toString());
		}
		
		String operateMsg = isCopy ? "确定要复制文件" : "确定要移动文件";
		dialogMsg.append(operateMsg).append("到目录")
				 .append(currentEntry.getName())
				 .append("下吗？");
		ConfirmDialog.showConfirm(activity, dialogMsg.toString(), new CloseListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClose(boolean confirmed) {
				if (confirmed) {
					// Sums the sources' sizes and refuses the paste when the target volume has
					// less usable space than that total.
					long copySize = 0;
					if (hasClipboardItems) {
						for (FileItem2 item : clipboardItems) {
							copySize += FileOperations.getNodeSize(item.getFile());
						}
					} else {
						for (BaseFileItem fileItem : clipboardFiles) {
							copySize += FileOperations.getFileSize(fileItem.getFile());
						}
					}
		
					if (currentEntry.getFile().getUsableSpace() < copySize) {
						SpeechManager.getInstance().speakToEnd("存储空间不足，不能移动或复制");
					}
					else {
						Intent intent = new Intent(activity, FileOperateProgress.class);
						if (!hasClipboardItems) {
							String[] sourcePaths = new String[clipboardFiles.size()];
							for (int i = 0; i < clipboardFiles.size(); i++) {
								BaseFileItem fileItem = clipboardFiles.get(i);
								sourcePaths[i] = fileItem.getFile().getAbsolutePath();
							}
							// Source paths are sent only for clipboardFiles. Item pastes pass just
							// the target and size.
							intent.putExtra("SFilePath", sourcePaths);
						}
						intent.putExtra("DFilePath", currentEntry.getFile().getPath());
						intent.putExtra("FileSize", copySize);
						// Four modes: items copy 5, items move 6, files copy 1, files move 3.
						intent.putExtra("copy_mode", hasClipboardItems ? (isCopy ? 5 : 6) : (isCopy ? 1 : 3));
			            activity.startActivityForResult(intent, 18);
			        }
				}
			}
		});
	}
	
	/**
	 * Deletes every entry in fileItems, whatever multiSelect is, using the same delete mode as
	 * deleteFiles.
	 */
	private void removeAllPackages() {
		ConfirmDialog.showConfirm(activity, "您确定要删除所有安装包吗？", new CloseListener() {
			@Override
			public void onClose(boolean confirmed) {
				if (confirmed) {
					ArrayList<File> list = new ArrayList<File>();
					for (BaseFileItem fileItem : fileItems) {
						list.add(fileItem.getFile());
					}

					DecompressionProgress.prepare(list, null, null, 3, 0);
					Intent intent = new Intent(activity, DecompressionProgress.class);
					activity.startActivityForResult(intent, 18);
				}
			}
		});
	}
	
	private void renameEntry() {
        String oldFileName = currentEntry.getName();
		// The suggested name drops the extension under the same rule renameFile uses to re-add it,
		// so the extension is kept unless changes to it are allowed.
		String defaultFileName = !PersistentMap.getInstance().getBoolean("AllowChangeFileSuffix", false) &&
				currentEntry.getFile().isFile() && oldFileName.lastIndexOf(".") != -1 ?
						oldFileName.substring(0, oldFileName.lastIndexOf(".")) : oldFileName;
		InputDialog.showInput(this, activity.getString(R.string.input_newfile_name),
				defaultFileName, InputType.TYPE_CLASS_TEXT, InputDialog.defaultValidator, new InputDialog.ResultListener() {
			@Override
			public void onResult(String newName) {
				// An unchanged name does nothing and the menu stays open. Otherwise the menu
				// closes whether or not the rename worked.
				if (!TextUtils.equals(newName, defaultFileName)) {
					File newFile = renameFile(currentEntry.getFile(), newName);
					if (newFile != null) {
						// currentEntry is the object the caller passed in, so setFile updates that
						// same entry in the parent list.
						currentEntry.setFile(newFile);
					}
					activity.goBack();
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only to a successful result under request code 18. The 200 ms delay lets the
		// finished activity close first.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 18) {
				handler.postDelayed(() -> {
					// When the parent removed entries that no longer exist, both the menu and the
					// stale list level are popped. Otherwise only the menu closes.
					if (parent != null && parent.removeMissingFiles(fileItems)) {
						activity.goBackLevels(activity, 2);
					} else {
						activity.goBack();
					}
				}, 200);
			} 
		}
	}

	@Override
	public void onSubItemClick(SettingItem item) {
		// Toggle rows change their stored value in place, and the menu stays open.
		if (item instanceof ToggleOption) {
			((ToggleOption) item).toggleValue(this);
			return;
		}
		
		// Indices above 1000 are the quick-access rows added by loadItems. Lower indices are
		// FileAction ordinals.
		if (item.index > 1000) {
    		List<CustomQuickAccess> list = FileOperations.getCustomQuickAccessList();
    		// The position is read before removal. Moving up in [A,B,C] with C at 2 gives [A,B],
    		// then inserting at 1 gives [A,C,B]. loadItems offers "up" only when index > 0 and
    		// "down" only below the last slot, which keeps index ± 1 in range.
    		int index = list.indexOf(quickAccess);
    		switch (item.index) {
				case 1001: // 快速备注
					InputDialog.showInput(
						activity, "请输入快捷备注，便于在快捷访问中快速查找。如不输入，将默认使用所选目录本身的名称作为备注名。", null,
						quickAccess.getRemark(), InputType.TYPE_CLASS_TEXT, null, new ResultListener() {
						@Override
						public void onResult(String text) {
							quickAccess.setRemark(text);
							FileOperations.saveQuickAccess();
							SpeechManager.getInstance().speakToEnd("快速备注成功");
						}
					});
					// 无需告诉调用者进行刷新
					return;
				case 1002: // 移到最下面显示
					list.remove(quickAccess);
					list.add(quickAccess);
					break;
				case 1003: // 显示位置上移
					list.remove(quickAccess);
					list.add(index - 1, quickAccess);
					break;
				case 1004: // 显示位置下移
					list.remove(quickAccess);
					list.add(index + 1, quickAccess);
					break;
    		}
    		
			// After a reorder, the list is saved and the menu rows are rebuilt in place, so it
			// shows only the moves still possible.
			FileOperations.saveQuickAccess();
			
			List<CommonListItem> items = getItems();
			items.clear();
			loadItems(items);
			this.refresh();
			
			SpeechManager.getInstance().speakToEnd("移动成功");
    		return;
    	}

		FileAction fileAction = null;
		for (FileAction action : actions) {
			if (item.index == action.ordinal()) {
				fileAction = action;
				break;
			}
		}
		
		switch (fileAction) {
		case OPEN:
		case RUN:
		case OPEN_WITH_DMBOOK:
			// For a folder, the menu is popped before openFile pushes the folder page. A
			// FileListPage parent is asked to skip its refresh.
			if (currentEntry.getCategory() == FileCategory.FOLDER) {
				if (parent instanceof FileListPage) {
					((FileListPage)parent).requestSkipRefresh();
				}
				activity.goBack();
			}
			
			openFile(activity, currentEntry);
			return;
		case OPEN_WITH_DMNOTE:
			openWithNotepad(currentEntry.getFile());
			return;
		case OPEN_WITH_DMEditor:
			openWithEditor(currentEntry.getFile());
			return;
		case OPEN_WITH:
			openWithChooser(currentEntry.getFile());
			return;
		case SEND:
			shareFile(currentEntry.getFile());
			return;
		case MOVE:
		case COYP:
			// Copy and move replace both clipboard lists. Only these two actions break to the
			// final goBack instead of returning.
			isCopy = (fileAction == FileAction.COYP);
			clipboardFiles.clear();
			clipboardItems.clear();
			if (multiSelect) {
				clipboardFiles.addAll(fileItems);
			} else {
				clipboardFiles.add(currentEntry);
			}
			
			SpeechManager.getInstance().speakToEnd("已" + item.itemName);
			break;
		case PASTE:
			pasteFiles();
			return;
		case RENAME:
			renameEntry();
			return;
		case REMOVE_ALLAPP:
			removeAllPackages();
			return;
		case DELETE:
			deleteFiles();
			return;
		case COMPRESS:
			compressFiles();
			return;
		case DECOMPRESS:
		case DECOMPRESS_IN:
			decompressFile(activity, currentEntry, 18);
			return;
		case DECOMPRESS_TO:
			decompressTo();
			return;
		case ATTRIBUTE:
			showFileInfo();
			return;
		case OCR:
			ocrImage(currentEntry.getFile());
			return;
		case BE_RINGTONE:
		case BE_RINGTONE_SIM1:
			setRingtone();
			return;
		case BE_RINGTONE_SIM2:
			setRingtoneSim2();
			return;
		case BE_SMS_RINGTONE:
			setSmsRingtone();
			return;
		case SCAN:
			scanFiles();
			return;
		case MKDIR:
			makeDirectory();
			return;
		case OPENDIR:
			openParentDirs();
			return;
		case ADD_QUICK_ACCESS:
			InputDialog.showInput(
				activity, "请输入快捷备注，便于在快捷访问中快速查找。如不输入，将默认使用所选目录本身的名称作为备注名。",
				null, null, InputType.TYPE_CLASS_TEXT, null, new ResultListener() {
				@Override
				public void onResult(String text) {
					FileOperations.addQuickAccess(text, currentEntry.getFile());
					SpeechManager.getInstance().speakToEnd("添加成功");
					activity.goBack();
				}
			});
			return;
		case RM_QUICK_ACCESS:
    		// A page opened from quick access asks for confirmation first. Other pages remove the
    		// record by path right away.
    		if (quickAccess != null) {
    			removeQuickAccess();
    		} else {
    			FileOperations.removeQuickAccessByPath(currentEntry.getFile());
    			SpeechManager.getInstance().speakToEnd("移除成功");
    			activity.goBack();
    		}
			return;
		case EFFECT_THEME:
			sendEffectTheme(currentEntry.getFile());
			return;
		default:
			return;
		}
		
		// Reached only by MOVE and COYP.
		activity.goBack();
	}
	
	@Override
	public void loadItems(List<CommonListItem> items) {
    	// createFileMenuItem may return null to hide an action for this entry or selection.
    	for (FileAction action : actions) {
			SettingItem menuItem = action.createFileMenuItem(activity, currentEntry, multiSelect);
			if (menuItem != null) {
    			items.add(menuItem);
    		}
    	}
    	
		// The sort toggle appears only for a single entry that is a FileItem.
		if (!multiSelect && currentEntry instanceof FileItem) {
			items.add(new ToggleOption(activity, activity.getString(R.string.sort), "ClassifyFileSortType",
					0, new int[] { 0, 1 }, new int[] { R.string.sortbyname, R.string.sortbytime }));
		}
		
    	// Reorder rows appear only when there is more than one quick-access entry. "Move to
    	// bottom" and "move down" share the not-last condition, and "move up" needs the entry not
    	// to be first.
    	if (quickAccess != null) {
    		items.add(new SettingItem(1001, "快速备注"));
    		List<CustomQuickAccess> list = FileOperations.getCustomQuickAccessList();
    		if (list.size() > 1) {
				int index = list.indexOf(quickAccess);
				if (index < list.size() - 1) {
	    			items.add(new SettingItem(1002, "移到最下面显示"));
				}
				if (index > 0) {
	    			items.add(new SettingItem(1003, "显示位置上移"));
				}
				if (index < list.size() - 1) {
					items.add(new SettingItem(1004, "显示位置下移"));
				}
    		}
		}
	}

	@Override
	public String getTitle() {
		// The folder title is used only for a single entry that is a directory. A selection always
		// gets the file title.
		return !multiSelect && currentEntry.getFile().isDirectory() ?
				activity.getString(R.string.diroperatemenu_w) :
					activity.getString(R.string.fileoperatemenu_w);
	}
}
