/*
 * Hosts a page-stack file manager. onCreate binds two remote services, whose interfaces are handed
 * to FileOperations, then scans storage roots and pushes mainMenu. mainMenu lists storage roots,
 * an OTG volume, search, category searches and settings. Pages go through pushPage, which grows
 * levelStack and levelDepth, so levelDepth 1 means only the main menu is open. Background threads
 * fill six category counts and post message 0 to refreshHandler, which redraws the list. On
 * Android R and later, QQ and WEIXIN app data go through the Storage Access Framework: a tree
 * grant is persisted in onActivityResult before loadDownloadFolders walks DocumentFiles.
 */
package com.elvator.filemanager;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.documentfile.provider.DocumentFile;

import app.auto.task.TaskCodec;
import app.ipc.option.FileOperation;
import app.ipc.option.SystemOperation;
import app.dialog.InputDialog;
import app.dialog.TaskCallback;
import app.dialog.TaskProgressDialog;
import app.stats.page.PageStats;

import com.elvator.accessibility.GenericTaskItem;
import com.elvator.common.AppContextHolder;
import com.elvator.common.AppUtils;
import com.elvator.common.CommonListItem;
import com.elvator.common.CursorModeConfig;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.common.UpdateChecker;
import com.elvator.common.WeakHandler;
import com.elvator.common.gesture.MotionTracker;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.filemanager.bean.CustomQuickAccess;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.HandlerEntry;
import com.elvator.support.ui.ListPageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to UsbStorageMonitor, so a volume change either rebuilds the main menu rows or
 * backs out of an opened OTG listing.
 */
public class FileManagerActivity extends CommonListActivity implements
		UsbStorageMonitor.VolumeStateListener {

	// Both services live in com.elvator.dmoption, the package their interface descriptors name.
	private static final Intent fileServiceIntent = new Intent(
			"com.elvator.SystemOptionService.fordownload").setPackage("com.elvator.dmoption");
	/**
	 * Bound only after the download-file service binds; optionServiceBound records that this
	 * second bind was made.
	 */
	private static final Intent optionServiceIntent = new Intent(
			"com.elvator.SystemOptionService").setPackage("com.elvator.dmoption");

	/**
	 * Set to the newest activity in onCreate and cleared in onDestroy; package-visible so other
	 * classes of this package can reach the running activity.
	 */
	static FileManagerActivity instance;

	/**
	 * Static, so the usage tip replaces the main menu title only on the first getTitle call in the
	 * process; every later call returns the plain title.
	 */
	private static boolean showTips = true;

	/**
	 * The six category counts stay -1 until their background count finishes. Worker threads in
	 * countCategoryAsync write them, and the row descriptions read them on the UI thread.
	 */
	private int apkCount = -1;
	private int musicCount = -1;
	private int documentCount = -1;
	private int compressedCount = -1;
	private int videoCount = -1;
	private int photoCount = -1;

	/**
	 * Created in onCreate. onActivityResult calls download on it when request 1000 returns
	 * RESULT_OK.
	 */
	private UpdateChecker updateChecker;

	/**
	 * Set when the OTG root is opened from the main menu and cleared on each main menu reload.
	 * onVolumeStateChanged uses it to pop back to the main menu when an OTG listing may be on the
	 * stack.
	 */
	private boolean loadingOtg;

	/**
	 * Lets onDestroy unbind optionServiceConnection only when onCreate actually bound it.
	 */
	private boolean optionServiceBound;

	/**
	 * Holds the QQ or WEIXIN location chosen last. loadDownloadFolders reads it, including when it
	 * runs later from onActivityResult after the tree grant returns.
	 */
	private StorageLocation quickAccessApp;

	/**
	 * 刷新列表处理对象
	 */
	private final RefreshHandler refreshHandler = new RefreshHandler(this);

	/**
	 * 系统服务连接对象
	 */
	private final ServiceConnection optionServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder service) {
			// FileOperations gets the SystemOperation proxy here and null on disconnect, so it
			// holds the remote only while the service is connected.
			FileOperations.setRemoteService(SystemOperation.Stub
					.asInterface(service));
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			FileOperations.setRemoteService(null);
		}
	};

	/**
	 * 系统服务连接对象
	 */
	private final ServiceConnection fileServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder service) {
			// Same pattern for the FileOperation writer: set on connect and cleared with null on
			// disconnect.
			FileOperations.setFileWriter(FileOperation.Stub
					.asInterface(service));
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			FileOperations.setFileWriter(null);
		}
	};

	/**
	 * refreshVolumes and register run in onCreate, and unregister runs in onDestroy. The main menu
	 * asks it whether a USB volume is mounted and for that volume's root.
	 */
	private UsbStorageMonitor usbMonitor = new UsbStorageMonitor();

	/**
	 * WeakHandler passes the activity to handleMessageWithTarget. Only message what 0 is acted on;
	 * it redraws the list after a category count or an item preload finishes.
	 */
	private static class RefreshHandler extends
			WeakHandler<FileManagerActivity> {

		/**
		 * 构造
		 * 
		 * @param activity
		 */
		public RefreshHandler(final FileManagerActivity activity) {
			super(activity);
		}

		@Override
		protected void handleMessageWithTarget(final Message msg,
				final FileManagerActivity activity) {
			if (msg.what == 0) {
				activity.listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Pushes the quick access page. It shows one row for each StorageLocation whose createListItem
	 * returns an item, followed by the user's CustomQuickAccess entries. onSubItemClick finds the
	 * location whose ordinal equals the clicked row's index.
	 */
	private void showShortcutMenu() {
		this.pushPage(new ListPageHandler(this) {

			@Override
			public void loadItems(List<CommonListItem> subItems) {
				for (StorageLocation location : StorageLocation.values()) {
					SettingItem item = location.createListItem(activity, refreshHandler);
					if (item != null) {
						subItems.add(item);
					}
				}
				final List<CustomQuickAccess> items = FileOperations
						.getCustomQuickAccessList();
				if (items != null) {
					subItems.addAll(items);
				}
			}

			@Override
			public String getTitle() {
				return "快捷访问界面";
			}

			@Override
			public void onItemSelected(CommonListItem selectedItem) {
				final File file = ((CustomQuickAccess) selectedItem).getFile();
				final BaseFileItem root;
				root = new BaseFileItem(file);
				// The custom entry's file becomes the root of a plain FileListPage.
				pushPage(new FileListPage(activity, root));
			}

			@Override
			public void onSubItemClick(SettingItem item) {
				for (final StorageLocation location : StorageLocation.values()) {
					if (location.ordinal() != item.index) {
						continue;
					}
					// Before Android R, and for every location other than QQ and WEIXIN, files are
					// listed directly. Only QQ and WEIXIN on R or later reach the directory type
					// page below. An empty list is spoken instead of pushed.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
							|| !(location == StorageLocation.QQ || location == StorageLocation.WEIXIN)) {
						final List<BaseFileItem> items = location.listFiles();
						if (items.isEmpty()) {
							SpeechManager.getInstance().speak("目录为空");
						} else {
							pushPage(new FileCategoryList(activity, items, null));
						}
						break;
					}

					// Remembered for loadDownloadFolders, which may run later from
					// onActivityResult once the tree grant comes back.
					quickAccessApp = location;
					pushPage(new ListPageHandler(activity) {

						@Override
						public void loadItems(List<CommonListItem> subItems) {
							subItems.add(new SettingItem(0, "应用数据目录"));
							subItems.add(new SettingItem(1, "普通目录"));
						}

						@Override
						public String getTitle() {
							return "目录类型选择界面";
						}

						@Override
						public void onSubItemClick(SettingItem subItem) {
							switch(subItem.index) {
							case 0:
								File root;
								// On Android 13 (TIRAMISU) and later, the grant is asked for the
								// app's own folder under Android/data, and a missing folder is
								// spoken and stops there. Before that, the whole Android/data
								// folder is the target.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
									String pkgName = "com.tencent.mobileqq";
									if (location != StorageLocation.QQ) {
										pkgName = "com.tencent.mm";
									}
									root = new File(
											Environment.getExternalStorageDirectory() + "/Android/data",
											pkgName);
									if (!root.exists()) {
										SpeechManager.getInstance().speak(
												"目录不存在");
										return;
									}
								} else {
									root = new File(
											Environment.getExternalStorageDirectory() + "/Android/data");
								}
								// With a persisted grant the folders load at once. Otherwise the
								// tree picker opens with request code 1, and onActivityResult
								// persists the grant and then calls loadDownloadFolders.
								if (SafUtils.hasPersistedAccess(activity, root)) {
									loadDownloadFolders();
								} else {
									SafUtils.requestTreeAccess(activity, root, 1);
								}
								break;
							case 1:
								final List<BaseFileItem> items = location.listFiles();
								if (items.isEmpty()) {
									SpeechManager.getInstance().speak("目录为空");
								} else {
									pushPage(new FileCategoryList(activity, items, null));
								}
								break;
							default:
								break;
							}
						}
					});
					break;
				}
			}
			
			@Override
			public void onMenuAction() {
				// A menu key press on a row makes a setting row act as a click. A custom entry
				// opens an action page offering open, attributes and removal from quick access. A
				// negative position does nothing.
				int selected = activity.getSelectedPosition();
				if (selected >= 0) {
					CommonListItem item = getItems().get(selected);
					if (item instanceof SettingItem) {
						onSubItemClick((SettingItem) item);
					} else if (item instanceof CustomQuickAccess) {
						CustomQuickAccess quickAccess = (CustomQuickAccess)item;
						FileAction[] actions = new FileAction[]{FileAction.OPEN, FileAction.ATTRIBUTE, FileAction.RM_QUICK_ACCESS};
						pushPage(new FileItemPage(activity, quickAccess, actions));
					}
				}
			}
		});
	}

	/**
	 * 带删除键的菜单界面
	 */
	private final ListPageHandler mainMenu = new ListPageHandler(this) {

		// Row ids for the storage roots. loadItems reads indexes 0 to FileUtils.rootCount - 1, and
		// position i pairs with FileUtils.storageRoots[i].
		private final int[] sdcardIds = new int[] { R.string.sdcard_1,
				R.string.sdcard_2, R.string.sdcard_3 };

		/**
		 * 统计所有分类项文件数
		 */
		private void countAllCategories() {
			// Starts one thread per category. Each writes its own count field and posts message 0,
			// so the list can redraw up to six times as counts arrive.
			countCategoryAsync(FileCategory.APK);
			countCategoryAsync(FileCategory.AUDIO_MUSIC);
			countCategoryAsync(FileCategory.BOOK);
			countCategoryAsync(FileCategory.COMPRESSED);
			countCategoryAsync(FileCategory.VIDEO);
			countCategoryAsync(FileCategory.PHOTO);
		}

		@Override
		public void loadItems(List<CommonListItem> subItems) {
			// Fixed rows in this order. The six category rows override getDescription so that each
			// redraw reads the current count field instead of a value captured at load time.
			for (int id : new int[] { R.string.shortcut_paths, R.string.allmusic,
					R.string.alldocument, R.string.allphoto, R.string.allvideo,
					R.string.allapp, R.string.allcompressionfile,
					R.string.settings }) {
				SettingItem item = null;
				if (id == R.string.allapp) {
					item = new SettingItem(id, getString(id)) {
						@Override
						protected String getDescription() {
							// -1 means the count is still running and is shown as a loading text.
							description = apkCount == -1 ? "正在获取"
									: String.valueOf(apkCount);
							return super.getDescription();
						}
					};
				} else if (id == R.string.allmusic) {
					item = new SettingItem(id, getString(id)) {

						@Override
						protected String getDescription() {
							description = musicCount == -1 ? "正在获取"
									: String.valueOf(musicCount);
							return super.getDescription();
						}
					};
				} else if (id == R.string.alldocument) {
					item = new SettingItem(id, getString(id)) {

						@Override
						protected String getDescription() {
							description = documentCount == -1 ? "正在获取"
									: String.valueOf(documentCount);
							return super.getDescription();
						}
					};
				} else if (id == R.string.allcompressionfile) {
					item = new SettingItem(id, getString(id)) {

						@Override
						protected String getDescription() {
							description = compressedCount == -1 ? "正在获取"
									: String.valueOf(compressedCount);
							return super.getDescription();
						}
					};
				} else if (id == R.string.allvideo) {
					item = new SettingItem(id, getString(id)) {

						@Override
						protected String getDescription() {
							description = videoCount == -1 ? "正在获取"
									: String.valueOf(videoCount);

							return super.getDescription();
						}
					};
				} else if (id == R.string.allphoto) {
					item = new SettingItem(id, getString(id)) {

						@Override
						protected String getDescription() {
							description = photoCount == -1 ? "正在获取"
									: String.valueOf(photoCount);

							return super.getDescription();
						}
					};
				}
				if (item == null) {
					item = new SettingItem(id, getString(id));
				}
				subItems.add(item);
			}
			// Roots are inserted at position 0 from last to first, so they end up in order at the
			// top. With two roots, sdcard_2 goes in first and sdcard_1 is then placed before it.
			for (int i = FileUtils.rootCount - 1; i >= 0; --i) {
				int id = sdcardIds[i];
				SettingItem item = new SettingItem(id, getString(id),
						FileUtils.describeSpace(FileUtils.storageRoots[i]));
				subItems.add(0, item);
			}
			// A main menu reload means no OTG listing is open, so the flag is cleared.
			loadingOtg = false;
			if (usbMonitor.isUsbMounted()) {
				final File usbRoot = usbMonitor.getUsbRoot();
				// Goes at index rootCount, just after the storage rows and before search is
				// prepended. With two roots the order becomes search, sdcard_1, sdcard_2, OTG,
				// then the fixed rows.
				subItems.add(
						FileUtils.rootCount,
						new SettingItem(R.string.otg_udisk, usbMonitor
								.getDescription(), FileUtils.describeSpace(usbRoot)));
			}
			subItems.add(0, new SettingItem(R.string.search,
					getString(R.string.search)));

			// Counting restarts on every reload, including after a volume change. The fields are
			// not reset to -1, so the old count shows until the new thread finishes.
			countAllCategories();
		}

		@Override
		public String getTitle() {
			if (showTips) {
				showTips = false;
				// The special-device tip mentions the delete and confirm keys; the other mentions
				// a right swipe and a double tap.
				return FileOperations.isSpecialDevice() ? "选择一个目录或文件按删除键可弹出操作菜单，按确认件直接激活。"
						: "选择一个目录或文件右滑可弹出操作菜单，双击直接激活。";
			} else {
				return "文件管理器主界面";
			}
		}

		@Override
		public void onMenuAction() {
			// Rows other than SettingItem, and a negative position, are ignored.
			int selected = activity.getSelectedPosition();
			if (selected >= 0) {
				CommonListItem item = getItems().get(selected);
				if (item instanceof SettingItem) {
					onSubItemClick((SettingItem) item);
				}
			}
		}

		@Override
		public void onSubItemClick(SettingItem item) {
			switch (item.index) {
			case R.string.shortcut_paths:
				showShortcutMenu();
				break;
			case R.string.sdcard_1:
			case R.string.sdcard_2:
			case R.string.sdcard_3:
				// Maps the clicked id back to its position in sdcardIds, which is also its index
				// in FileUtils.storageRoots.
				for (int i = 0; i < sdcardIds.length; ++i) {
					if (item.index == sdcardIds[i]) {
						BaseFileItem root = new BaseFileItem(
								FileUtils.storageRoots[i]);
						pushPage(new FileListPage(activity, root,
								FileListPage.ListMode.SDROOT));
						return;
					}
				}
				break;
			case R.string.otg_udisk: {
				// Set before pushing, so onVolumeStateChanged knows an OTG listing may be on the
				// stack.
				loadingOtg = true;
				BaseFileItem root = new BaseFileItem(
						usbMonitor.getUsbRoot());
				pushPage(new FileListPage(activity, root,
						FileListPage.ListMode.SDROOT));
				break;
			}
			case R.string.search:
				// The entered keyword goes to a new SearchTypeMenu page. Inside the lambda, this
				// is the main menu handler, passed alongside the activity.
				InputDialog
						.showInput(activity,
								getString(R.string.input_search_keyword),
								null,
								null,
								InputType.TYPE_CLASS_TEXT,
								InputDialog.defaultValidator,
								value -> pushPage(new SearchTypeMenu(this,
										FileManagerActivity.this,
										value)));
				break;
			// Each category row starts a full search of its category through SearchTask,
			// independent of the count shown in its description.
			case R.string.allapp: // 所有应用
				SearchTask.startSearch(activity, FileCategory.APK);
				break;
			case R.string.alldocument: // 所有文档
				SearchTask.startSearch(activity, FileCategory.BOOK);
				break;
			case R.string.allmusic: // 所有音乐
				SearchTask.startSearch(activity, FileCategory.AUDIO_MUSIC);
				break;
			case R.string.allphoto: // 所有相册
				SearchTask.startSearch(activity, FileCategory.PHOTO);
				break;
			case R.string.allcompressionfile: // 所有压缩包
				SearchTask.startSearch(activity, FileCategory.COMPRESSED);
				break;
			case R.string.allvideo: // 所有视频
				SearchTask.startSearch(activity, FileCategory.VIDEO);
				break;
			case R.string.settings:
				showSettings();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Key state shared by onKeyDown and onKeyUp. Confirm and submit key-down repeats are counted,
	 * the long-press action fires once at the tenth, and onKeyUp resets all three whatever key is
	 * released.
	 */
	int keyPressCount = 0;
	boolean longPressTriggered = false;
	boolean hasSelection = false;

	/**
	 * Returns the current page's handler when it is a BaseFileList2, and null otherwise, including
	 * when no page is open.
	 */
	private BaseFileList2 topFileList2() {
		final HandlerEntry entry = this.getCurrentPage();
		if (entry != null && entry.getHandler() instanceof BaseFileList2) {
			return (BaseFileList2) entry.getHandler();
		}
		return null;
	}

	/**
	 * Same lookup for BaseFileList pages.
	 */
	private BaseFileList topFileList() {
		final HandlerEntry entry = this.getCurrentPage();
		if (entry != null && entry.getHandler() instanceof BaseFileList) {
			return (BaseFileList) entry.getHandler();
		}
		return null;
	}

	/**
	 * Each list type has its own toggle, so both lookups are tried; pages of any other type are
	 * left unchanged.
	 */
	private void toggleTopPageMultiMode() {
		BaseFileList fileList = topFileList();
		if (fileList != null) {
			fileList.toggleMultiMode();
		}
		BaseFileList2 fileList2 = topFileList2();
		if (fileList2 != null) {
			fileList2.toggleMultiSelect();
		}
	}

	/**
	 * Serves onCreate and onNewIntent. The filesearch action returns to the main menu and searches
	 * all files for the keyword extra. The opendir action rebuilds the stack from the storage root
	 * down to the path extra. Any other action is ignored.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (TextUtils.equals("com.elvator.filemanager.action.filesearch", intent.getAction())) {
			// goBackLevels is asked to drop levelDepth - 1 levels, leaving the main menu. For
			// example, depth 4 drops 3.
			if (levelDepth > 1) {
				this.goBackLevels(this, levelDepth - 1);
			}

			SpeechManager.getInstance().speakToEndNow(this, "正在搜索");
			String key = intent.getStringExtra("keyword");
			SearchTask.startSearchWithKeyword(this, FileCategory.FILE, key);
		} else if (TextUtils.equals("com.elvator.filemanager.action.opendir",
				intent.getAction())) {
			String dir = intent.getStringExtra("path");
			File dirFile = new File(dir);
			// A path outside every known storage root yields null, and the request is refused with
			// a spoken message.
			File root = FileUtils.findStorageRoot(dirFile);
			if (root == null) {
				SpeechManager.getInstance().speak("无法打开该目录");
				return;
			}
			String rootPath = root.getAbsolutePath();
			List<File> list = new ArrayList<File>();
			// Walks upward from the requested directory, collecting it and each parent until the
			// storage root is reached; the loop assumes the path lies under that root, which
			// findStorageRoot guarantees by returning non-null. For "/sd/a/b" the list ends up as
			// ["/sd/a/b", "/sd/a", "/sd"], and for the root itself as ["/sd"].
			list.add(dirFile);
			while (!TextUtils.equals(dirFile.getAbsolutePath(), rootPath)) {
				dirFile = dirFile.getParentFile();
				list.add(dirFile);
			}
			// Pages are built from the root down. Each one except the requested directory (i == 0)
			// is pushed wrapped in a HandlerEntry; the requested directory is pushed as the page
			// itself.
			for (int i = list.size() - 1; i >= 0; --i) {
				BaseFileItem fileItem = new BaseFileItem(list.get(i));
				FileListPage page = new FileListPage(FileManagerActivity.this,
						fileItem);
				if (i != 0) {
					pushPage(new HandlerEntry(page));
				} else {
					pushPage(page);
				}
			}
		}
	}

	/**
	 * Starts background loading of file details from firstVisibleItem up to visibleCount + 20,
	 * capped at the list size. For example, first 0 with 8 visible rows asks rows 0 to 27. The
	 * first row that is not a file item ends the scan.
	 */
	@Override
	protected void onDummyItemShown(int firstVisibleItem, int visibleCount) {
		// 后台预读文件信息
		for (int i = firstVisibleItem; i < Math.min(
				visibleCount + 20, items.size()); ++i) {
			CommonListItem item = items.get(i);
			if (item instanceof ApkFileItem) {
				((ApkFileItem) items.get(i)).startLoading(refreshHandler);
			} else if (item instanceof BaseFileItem) {
				((BaseFileItem) item).startLoading(refreshHandler);
			} else if (item instanceof FileItem2) {
				((FileItem2) item).startLoading(refreshHandler);
			} else {
				break;
			}
		}
	}

	/**
	 * 统计各种文件的数量
	 * 
	 * @param category
	 *            类别
	 */
	private void countCategoryAsync(final FileCategory category) {
		// Runs the MediaStore query off the UI thread. The result lands in the field for its
		// category, then message 0 redraws the rows, which read that field in getDescription.
		// Categories outside the six still post the redraw.
		new Thread() {
			@Override
			public void run() {
				switch (category) {
				case APK:
					apkCount = countFilesOfType(FileCategory.APK);
					break;
				case AUDIO_MUSIC:
					musicCount = countFilesOfType(FileCategory.AUDIO_MUSIC);
					break;
				case BOOK:
					documentCount = countFilesOfType(FileCategory.BOOK);
					break;
				case COMPRESSED:
					compressedCount = countFilesOfType(FileCategory.COMPRESSED);
					break;
				case VIDEO:
					videoCount = countFilesOfType(FileCategory.VIDEO);
					break;
				case PHOTO:
					photoCount = countFilesOfType(FileCategory.PHOTO);
					break;
				default:
					break;
				}
				refreshHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * 统计各种文件的数量
	 * 
	 * @param category
	 *            类别
	 * @return 文件数目
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private int countFilesOfType(final FileCategory category) {
		int count = 0;
		Uri uri;
		// Only the DATA column is read, filtered by the category's extension selection. Audio,
		// images and video use their own MediaStore tables; every other category uses the general
		// external files table.
		String[] projection = new String[] { MediaStore.MediaColumns.DATA };
		final String selection = category.buildExtensionSelection();
		if (category == FileCategory.AUDIO_MUSIC) {
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		} else if (category == FileCategory.PHOTO) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (category == FileCategory.VIDEO) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else {
			uri = MediaStore.Files.getContentUri("external");
		}
		final Cursor cursor = this.getContentResolver().query(uri, projection,
				selection, null, null);
		// A row counts only when its path is an existing regular file that FileUtils.acceptFile
		// accepts, so MediaStore rows for deleted files are not counted.
		while (cursor.moveToNext()) {
			final String path = cursor.getString(0);
			File file = new File(path);
			if (file.isFile() && FileUtils.acceptFile(file)) {
				++count;
			}
		}
		cursor.close();
		return count;
	}

	/**
	 * Lists a fixed download folder inside the chosen app's data directory through DocumentFile on
	 * a TaskProgressDialog task, then shows the files as a SelectedFilesList.
	 */
	private void loadDownloadFolders() {
		String folderPath = "";
		if (quickAccessApp == StorageLocation.QQ) {
			folderPath = "com.tencent.mobileqq/Tencent/QQfile_recv";
		} else { // weixin
			folderPath = "com.tencent.mm/MicroMsg/Download";
		}
		// segments[0] is the package folder, which is the tree granted on Android 13 and later;
		// the remaining segments are the subfolders below it.
		final String[] segments = folderPath.split("/");

		TaskProgressDialog.runTask(this, null, "加载", new TaskCallback() {
			private final List<FileItem2> fileItems = new ArrayList<FileItem2>();

			@Override
			public void onCancelled() {
			}

			@Override
			public Integer onTaskRun(TaskProgressDialog pd) {
				// First tries a tree rooted at the package folder and walks segments 1 onward. If
				// that fails, it retries from a tree rooted at Android/data and walks every
				// segment, matching the wider grant asked for before Android 13.
				DocumentFile root = DocumentFile.fromTreeUri(
						FileManagerActivity.this, Uri.parse(SafUtils.toTreeUriString(Environment.getExternalStorageDirectory() + "/Android/data/" + segments[0])));
				for(int i = 1; i < segments.length; i++) {
					root = root.findFile(segments[i]);
					if(root == null) {
						break;
					}
				}
				if(root == null) {
					root = DocumentFile.fromTreeUri(
							FileManagerActivity.this, Uri.parse(SafUtils.toTreeUriString(Environment.getExternalStorageDirectory() + "/Android/data")));
					for(int i = 0; i < segments.length; i++) {
						root = root.findFile(segments[i]);
						if(root == null) {
							break;
						}
					}
				}
				if (root == null) {
					return -1;
				}
				// Only visible plain files directly in the folder are taken; subfolders are not
				// entered.
				DocumentFile[] files = root.listFiles();
				if (files != null) {
					for (DocumentFile file : files) {
						if (file.isFile()
								&& FileFilter2.isFileVisible(file)) {
							fileItems.add(new FileItem2(file));
						}
					}

					// 200 marks success with at least one file. -1 covers both a missing folder
					// and an empty one, and onTaskFailed speaks "directory empty" for either.
					if (!fileItems.isEmpty()) {
						return 200;
					}
				}
				return -1;
			}

			@Override
			public boolean onTaskFailed(int code) {
				SpeechManager.getInstance().speakToEnd("目录为空");
				return true;
			}

			@Override
			public boolean shouldSkipSuccessToast() {
				// Pushes the page over fileItems, which onTaskRun filled, and returns true.
				pushPage(new SelectedFilesList(FileManagerActivity.this,
						fileItems));
				return true;
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the null-data return, because this request needs no result data.
		if (requestCode == 1000 && resultCode == RESULT_OK) { // 确认升级
			updateChecker.download();
		}
		if (data == null) {
			return;
		}
		if (requestCode == 1 || requestCode == 20) {
			Uri uri = data.getData();
			if (uri == null) {
				return;
			}
			// Keeps only the read and write bits the picker granted and persists them, so the tree
			// stays reachable in later sessions without asking again.
			getContentResolver().takePersistableUriPermission(uri,
					data.getFlags()
							& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			// Code 1 is the app data grant asked for in the quick access page. Code 20 browses the
			// picked tree with FolderBrowser.
			if (requestCode == 1) { // 应用数据目录
				loadDownloadFolders();
			} else { // 普通目录
				DocumentFile root = DocumentFile.fromTreeUri(this, uri);
				FileItem2 fileItem = new FileItem2(root);
				pushPage(new FolderBrowser(this, fileItem));
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		// If the download-file service binds, the system option service is bound too. If not, and
		// a package named com.elvator.phoneapp is installed, the activity hands over to the
		// com.elvator.filemanager.start action and finishes. A failed handover falls through to
		// normal start-up.
		if (FileManagerActivity.this.bindService(
				fileServiceIntent, fileServiceConnection, BIND_AUTO_CREATE)) {
			FileManagerActivity.this.bindService(optionServiceIntent,
					optionServiceConnection, BIND_AUTO_CREATE);
			optionServiceBound = true;
		} else if (AppContextHolder.isPackageInstalled(this, getPackageName())
				&& AppContextHolder.isPackageInstalled(this,
						"com.elvator.phoneapp")) {
			try {
				Intent intent = new Intent("com.elvator.filemanager.start");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (FileUtils.scanStorageRoots(this) <= 0) { // 判断数据卡的可用性
			// The speech service is not bound yet in onCreate, so this goes out as a direct intent.
			SpeechManager.getInstance().speakToEndNow(this, "找不到数据卡或者数据卡目前的模式不对");
			finish(); // 截住
			return;
		}

		// Reached only when storage roots were found, so an early finish skips this, the update
		// check and the USB registration.
		FileOperations.init(this);

		updateChecker = new UpdateChecker(
				getString(R.string.app_name), "filemanager", this);
		updateChecker.checkForUpdate();
		if (gestureListView != null) {
		// Long press is enabled with the value 1300. Gesture 23 toggles multi-select on the top
		// file list, and gesture 26 scrolls by the tracked movement.
		this.gestureListView.setLongPressEnabled(true, 1300);
		gestureListView.addGesture(23, new TouchGestureHandler.GestureAction() {
			@Override
			public void onGesture(MotionEvent event, MotionTracker.MotionInfo info) {
				FileManagerActivity.this.toggleTopPageMultiMode();
			}
		});
		gestureListView.addGesture(26, new TouchGestureHandler.GestureAction() {
			
			@Override
			public void onGesture(MotionEvent event, MotionTracker.MotionInfo info) {
				// Scrolls when cursor mode 0 is active, or when the recorded movement is more vertical
				// than horizontal (|deltaX| below |deltaY|), upward or downward.
				if(CursorModeConfig.getInstance().getCursorMode() == 0 ||
						Math.abs(info.getDeltaX()) < Math.abs(info.getDeltaY())) { //纵向滚动
					FileManagerActivity.this.gestureListView.scrollTo((int)info.getDeltaX(), (int)info.getDeltaY());
				}
			}
		});
		}
		// Volumes are read before the main menu is pushed, so its loadItems sees a mounted USB
		// volume. The intent is handled last because both actions expect the main menu already on
		// the stack.
		usbMonitor.refreshVolumes(this);
		usbMonitor.register(this, this);
		this.pushPage(mainMenu);
		
		handleIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		// Cleared first, so other code sees no live activity while teardown runs.
		instance = null;
		// Each connection that onCreate bound is unbound, whether or not its service connected,
		// as bindService asks whatever it returned.
		if (optionServiceBound) {
			FileManagerActivity.this.unbindService(optionServiceConnection);
		}
		FileManagerActivity.this.unbindService(fileServiceConnection);
		usbMonitor.unregister(this);
		super.onDestroy();
	}

	/**
	 * Counts confirm or submit key-down repeats without a key-up. At the tenth, it plays a sound.
	 * In a multi-select BaseFileList it then speaks the selection count (marking hasSelection when
	 * nonzero) or asks the user to select; otherwise it toggles multi-select. That tenth event is
	 * consumed, while every other repeat goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == getConfirmKeyCode() || keyCode == getSubmitKeyCode()) {
			keyPressCount++;
			if (keyPressCount >= 10 && !longPressTriggered) {
				longPressTriggered = true;
				AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_NAV_RIGHT);
				BaseFileList page = topFileList();
				if (page != null && page.multiMode) {
					int selected = page.selectedCount();
					if (selected == 0) {
						SpeechManager.getInstance().speak("你未选中任何文件或文件夹,请选择！");
					} else {
						SpeechManager.getInstance().speak("[n2]" + "已选中" + selected + "个文件或文件夹");
						hasSelection = true;
					}
				} else {
					toggleTopPageMultiMode();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releasing confirm or submit after the long press is consumed, and multi-select is toggled
	 * again only when items were selected. The delete and star keys run the current page's menu
	 * action and still reach the superclass. The finally block resets the long-press state on
	 * every key-up.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			if (keyCode == getConfirmKeyCode() || keyCode == getSubmitKeyCode()) {
				if (longPressTriggered) {
					if (hasSelection) {
						toggleTopPageMultiMode();
					}
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				HandlerEntry page = getCurrentPage();
				if (page != null && page.getHandler() != null) {
					page.getHandler().onMenuAction();
				}
			} else if (keyCode == KeyEvent.KEYCODE_STAR) { // 星号键
				HandlerEntry page = getCurrentPage();
				if (page != null && page.getHandler() != null) {
					page.getHandler().onMenuAction();
				}
			}
			return super.onKeyUp(keyCode, event);
		} finally {
			keyPressCount = 0;
			longPressTriggered = false;
			hasSelection = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStats.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStats.onResume(this);
	}

	/**
	 * levelDepth is raised with every push made here. handleIntent and onVolumeStateChanged
	 * compare it with 1 to tell whether pages sit above the main menu.
	 */
	public void pushPage(ListTouchFormActivity.Level page) {
		this.levelStack.add(page);
		this.levelDepth++;
	}

	/**
	 * After one second, asks the speech service to run an accessibility click on the button
	 * labelled 使用. A nonzero result speaks instructions for granting the folder by hand. A zero
	 * result is followed 500 ms later by a click on the 允许 button.
	 */
	public void autoClickAllowAccess() {
		FileManagerActivity.this.refreshHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				GenericTaskItem item = GenericTaskItem
						.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"使用\"}");
				int result = SpeechManager.getInstance().speakWithCallback(
						TaskCodec.encode(item), null);
				if (result != 0) {
					SpeechManager.getInstance().speak(
									"请点击使用此文件夹，再点击允许。允许文件管理器该访问文件夹");
				} else {
					FileManagerActivity.this.refreshHandler.postDelayed(
							new Runnable() {

								@Override
								public void run() {
									GenericTaskItem item = GenericTaskItem
											.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"允许\"}");
									SpeechManager.getInstance().speakWithCallback(
											TaskCodec.encode(item), null);
								}
							}, 500);
				}
			}
		}, 1000);
	}

	/**
	 * Each ToggleOption is tied to a preference key with a default and, for some, value or label
	 * arrays. A click toggles the option itself, with this page passed along.
	 */
	private void showSettings() {
		pushPage(new ListPageHandler(this) {

			@Override
			public String getTitle() {
				return "设置界面";
			}

			@Override
			public void loadItems(List<CommonListItem> subItems) {
				subItems.add(new ToggleOption(activity, activity
						.getString(R.string.allow_change_file_suffix),
						"AllowChangeFileSuffix", false));
				subItems.add(new ToggleOption(activity, activity
						.getString(R.string.filename_explan_mode),
						"AllowEnglishFileNameTranslate", false));
				subItems.add(new ToggleOption(activity, activity
						.getString(R.string.filesorttype),
						"FileSortType", 0,
						new int[] { 0, 1 }, new int[] {
								R.string.sortbyname, R.string.sortbytime }));
				subItems.add(new ToggleOption(activity, activity
						.getString(R.string.speakorder_setting),
						"speakorderSetting", false, new int[] {
								R.string.filetypefirst, R.string.filenamefirst }));
				subItems.add(new ToggleOption(activity, activity
						.getString(R.string.show_hidden_files),
						"showHiddenFiles", false, new int[] {
								R.string.show, R.string.hide }));
				subItems.add(new ToggleOption(activity, activity
						.getString(R.string.show_small_txt_files),
						"showSmallTxtFiles", false, new int[] { R.string.close,
								R.string.open }));
			}

			@Override
			public void onSubItemClick(SettingItem item) {
				if (item instanceof ToggleOption) {
					((ToggleOption) item)
							.toggleValue(this);
				}
			}
		});

	}

	/**
	 * On the main menu alone, the rows are rebuilt in place, picking up or dropping the OTG row.
	 * Deeper in, the stack falls back to the main menu only when an OTG listing was opened; other
	 * listings stay.
	 */
	@Override
	public void onVolumeStateChanged(int state) {
		if (levelDepth == 1) {
			List<CommonListItem> list = getItems();
			list.clear();
			mainMenu.loadItems(list);
			listAdapter.notifyDataSetChanged();
		} else if (levelDepth > 1 && loadingOtg) {
			this.goBackLevels(this, levelDepth - 1);
		}
	}

}
