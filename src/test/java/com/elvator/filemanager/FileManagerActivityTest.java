package com.elvator.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.SparseArray;

import com.elvator.common.CursorModeConfig;
import com.elvator.common.PersistentMap;
import com.elvator.common.gesture.MotionTracker;
import com.elvator.common.gesture.TouchGestureHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/** The start, browsing, opening files and the settings, through FileManagerActivity as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
	/**
	 * TemporaryFolder gives each test its own empty tree, so files from one test never show up in
	 * another's lists or counts.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File storage;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// The folder name "storage" is asserted as the title row of the storage list in several
		// tests below.
		storage = folder.newFolder("storage");
		// The usage tip is shown once per process; every test starts as a fresh process would.
		Field showTips = FileManagerActivity.class.getDeclaredField("showTips");
		// The field is static, so it outlives a single activity; without this reset only the first
		// test in the JVM would hear the tip.
		showTips.setAccessible(true);
		showTips.set(null, true);
	}

	/**
	 * Creates the missing parent folders and fills the file with size zero bytes, so the listed
	 * size equals size, e.g. 2048 shows as 2.00K.
	 */
	private File file(String path, int size) throws Exception {
		File f = new File(storage, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	/**
	 * Returns the screen after one "wait", so the main list is built before the first command.
	 */
	private String start(boolean withReader) throws Exception {
		host = new AppHost(storage, withReader);
		host.start(new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class)
				.setAction(Intent.ACTION_MAIN));
		return host.run("wait");
	}

	/**
	 * Only the last command's screen is returned, and null when no command is given.
	 */
	private String run(String... commands) {
		String screen = null;
		for (String command : commands) {
			screen = host.run(command);
		}
		return screen;
	}

	@Test
	public void startSpeaksTheTipAndListsStorageQuickAccessCategoriesAndSettings() throws Exception {
		file("Music/a.mp3", 100);
		file("书.pdf", 10);
		file("DCIM/Camera/c.jpg", 10);
		file("d.mp4", 10);
		file("e.apk", 10);
		file("f.zip", 10);
		host = new AppHost(storage, true);
		host.start(new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class)
				.setAction(Intent.ACTION_MAIN));
		// The tip is checked before any "wait": it must be spoken during the start itself, as the
		// first utterance.
		assertTrue(host.spoken().toString(), host.spoken().get(0).startsWith("选择一个目录或文件右滑可弹出操作菜单"));

		// Each category counts its files wherever they lie, e.g. the photo under DCIM/Camera, and
		// a name that isn't Latin still counts as a document.
		String screen = host.run("wait");
		assertTrue(screen, screen.matches("== 文件管理器主界面\n  搜索\n  手机存储  剩余[0-9.]+[G兆K]，共[0-9.]+[G兆K]\n  快捷访问\n"
				+ "  所有音乐  1\n  所有文档  1\n  所有相册  1\n  所有视频  1\n  所有应用  1\n  所有压缩包  1\n  设置"));
	}

	@Test
	public void withoutStorageTheProgramSaysSoAndCloses() throws Exception {
		host = new AppHost(storage, true);
		// The folder is removed after AppHost is built but before the start, so the start finds no
		// storage.
		storage.delete();
		String screen = host.start(new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class));
		assertEquals("[closed]", screen);
		assertTrue(host.spoken().toString(), host.spoken().contains("找不到数据卡或者数据卡目前的模式不对"));
	}

	@Test
	public void browseListsFoldersFirstWithCountsThenFilesWithSizesAndEntersAndLeavesFolders() throws Exception {
		file("music/x.mp3", 10);
		new File(storage, "Docs").mkdirs();
		file("b.mp3", 2048);
		file("a.pdf", 100);
		start(true);

		// From the top, two moves down reach the storage row; center opens it.
		String screen = run("down", "down", "center");
		String[] rows = screen.split("\n");
		assertEquals("== 文件列表界面", rows[0]);
		assertEquals("  " + storage.getName(), rows[1]);
		// Folders come before files and are ordered by name ignoring case, with their entry count;
		// an empty folder shows 0项.
		assertEquals("  Docs  0项", rows[2]);
		assertEquals("  music  1项", rows[3]);
		assertTrue(rows[4], rows[4].startsWith("  a.pdf  100字节,"));
		assertTrue(rows[5], rows[5].startsWith("  b.mp3  2.00K,"));
		assertEquals(6, rows.length);

		run("down", "down", "down");
		// The list must hold only the music row's speech, so spoken() has to return just what was
		// said since the previous call.
		assertEquals("[music目录,1项]", host.spoken().toString());
		screen = run("center");
		assertTrue(screen, screen.matches("== 文件列表界面\n  music\n  x\\.mp3  10字节,.*"));
		screen = run("back");
		// Going back puts the focus (">") on the folder just left, not on the first row.
		assertTrue(screen, screen.contains("\n> music  1项\n"));
	}

	@Test
	public void openingAFileStartsTheAppForItsTypeOrSpeaksTheFallback() throws Exception {
		File song = file("b.mp3", 10);
		start(true);
		run("down", "down", "center", "down", "down");
		run("center");
		// Without the app, center only speaks the fallback and starts nothing.
		assertTrue(host.spoken().toString(), host.spoken().contains("请先在青禾市场下载安装青禾音乐或青禾生活伴侣后再来试听"));
		assertTrue(host.started().isEmpty());

		host.installApp("com.elvator.music");
		// The same center, after installing, now starts the player and passes the absolute path.
		run("center");
		assertEquals(1, host.started().size());
		Intent intent = host.started().get(0);
		assertEquals("com.elvator.music/.MusicPlayUI", intent.getComponent().flattenToShortString());
		assertEquals(song.getAbsolutePath(), intent.getStringExtra("MusicPathName"));
	}

	@Test
	public void aVideoWithoutAPlayerFallsBackToAnyVideoViewerNotToTheThemeImport() throws Exception {
		file("b.mp4", 10);
		start(true);
		run("down", "down", "center", "down", "down", "center");
		assertTrue(host.spoken().toString(), host.spoken().contains("您的系统中尚未安装视频软件, 请从市场上下载安装"));
		// No dialog may appear: a video must not be offered as a theme to import.
		assertNull(ShadowDialog.getLatestDialog());

		host.installApp("com.v.player=android.intent.action.VIEW:video/*");
		run("center");
		assertEquals("video/*", host.started().get(0).getType());
	}

	@Test
	public void openWithListsTheAppsForTheTypeAndRemembersTheChoice() throws Exception {
		file("b.pdf", 10);
		start(true);
		host.installApp("com.x.reader=android.intent.action.VIEW:application/pdf");
		host.installApp("com.y.pdf=android.intent.action.VIEW:application/pdf");
		run("down", "down", "center", "down", "down", "del", "down");
		// "del" on a file opens its action menu, whose second entry is open-with.
		assertEquals("[打开方式]", host.spoken().toString());
		String screen = run("center");
		assertEquals("== 打开方式选择界面\n  com.x.reader\n  com.y.pdf", screen);
		run("down", "down", "center");
		assertEquals("com.y.pdf/.Viewer", host.started().get(0).getComponent().flattenToShortString());

		// The second open must start the chosen viewer directly, without the chooser; started()
		// again holds only this one.
		run("center");
		List<Intent> started = host.started();
		assertEquals(1, started.size());
		assertEquals("com.y.pdf/.Viewer", started.get(0).getComponent().flattenToShortString());
	}

	@Test
	public void settingsToggleAreKeptAndTakeEffect() throws Exception {
		file(".hidden/h.mp3", 10);
		// by name 甲 comes first, by time the newer 乙
		File older = file("甲.mp3", 10);
		file("乙.mp3", 10);
		// One day (86400000 ms) back, so by time 乙 is the newer and comes first, the reverse of
		// name order.
		older.setLastModified(System.currentTimeMillis() - 86400000L);
		start(true);
		// Two moves up from the top wrap round to the settings row at the bottom.
		String screen = run("up", "up", "center");
		assertEquals("== 设置界面\n  重命名时修改后缀  关闭\n  英文文件名提示  关闭\n  文件排序方式  按名称排序\n"
				+ "  朗读顺序  先读名称\n  隐藏文件  隐藏\n  过滤小文本文件  开启", screen);
		// sort by time, then show hidden files
		run("down", "down", "down", "center");
		assertEquals("[文件排序方式,按名称排序, 切换为按时间排序]", host.spoken().toString());
		run("down", "down", "center");
		assertEquals("[隐藏文件,隐藏, 切换为显示]", host.spoken().toString());
		assertTrue(PersistentMap.getInstance().getBoolean("showHiddenFiles", false));
		assertEquals(1, (int) PersistentMap.getInstance().getInt("FileSortType", 0));
		// The choices must reach the storage file, not only memory.
		assertTrue(new File(PersistentMap.getStoragePath()).isFile());

		screen = run("back", "down", "down", "center");
		// Both choices show at once: the hidden folder is listed and 乙 comes before 甲.
		assertTrue(screen, screen.matches("== 文件列表界面\n  storage\n  \\.hidden  1项\n  乙\\.mp3  .*\n  甲\\.mp3  .*"));
	}

	@Test
	public void theProgramStartsWithoutTheScreenReader() throws Exception {
		file("a.mp3", 10);
		String screen = start(false);
		assertNotNull(host.top());
		// "[ >]" accepts either marker, since without the screen reader the focus may already sit
		// on the row.
		assertTrue(screen, screen.matches("== 文件管理器主界面\n[ >] 搜索\n[ >] 手机存储  剩余[0-9.]+[G兆K]，共[0-9.]+[G兆K]\n(?s).*"));
	}

	@Test
	public void withoutTheScreenReaderTheActionKeysActOnTheRowSelectedInThePlainList() throws Exception {
		file("文档/笔记.txt", 3);
		file("DCIM/Camera/a.jpg", 3);
		start(false);
		String screen = FileActionsTest.run(host, "@手机存储", "star", "@文档", "center", "@笔记", "star");
		assertTrue(screen, screen.startsWith("== 文件操作界面\n"));
		screen = FileActionsTest.run(host, "back", "back", "back", "@快捷访问", "center", "@相机照片", "del");
		assertTrue(screen, screen.matches("== 文件列表界面\n[ >] a\\.jpg  .*"));
	}

	@Test
	public void anOpenDirectoryIntentShowsThatDirectoryOverItsParentsOrTheStorageRootItself() throws Exception {
		file("a/b/x.mp3", 10);
		start(true);
		Intent open = new Intent("com.elvator.filemanager.action.opendir").setClass(RuntimeEnvironment.getApplication(), FileManagerActivity.class);
		host.start(new Intent(open).putExtra("path", storage.getAbsolutePath()));
		assertTrue(run("wait").startsWith("== 文件列表界面\n  storage\n  a  1项"));
		assertTrue(run("back").startsWith("== 文件管理器主界面\n"));

		host.start(new Intent(open).putExtra("path", new File(storage, "a/b").getAbsolutePath()));
		String screen = run("wait");
		assertTrue(screen, screen.matches("== 文件列表界面\n  b\n  x\\.mp3  [^\n]*"));
		assertTrue(run("back").startsWith("== 文件列表界面\n  a\n"));
		assertTrue(run("back").startsWith("== 文件列表界面\n  storage\n"));
	}

	@Test
	public void aTwoFingerDragScrollsTheListUpwardAsWellInCursorMode() throws Exception {
		start(true);
		// Cursor mode is set after the start, so the gesture table built at start must still read
		// the mode when the gesture runs.
		ReflectionHelpers.setField(CursorModeConfig.getInstance(), "cursorMode", 1);
		FileManagerActivity activity = (FileManagerActivity) host.top();
		SparseArray<TouchGestureHandler.GestureAction> actions = ReflectionHelpers.getField(
				ReflectionHelpers.getField(activity.gestureListView, "gestureManager"), "actionMap");
		MotionTracker.MotionInfo info = ReflectionHelpers.callConstructor(MotionTracker.MotionInfo.class,
				ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f));
		ReflectionHelpers.setField(info, "deltaY", -30f);
		actions.get(26).onGesture(null, info);
		// The exact drag distance is applied, past the top of the list, with no clamping to zero.
		assertEquals(-30, activity.gestureListView.getScrollY());
	}

	@Test
	public void anIntegerOptionWithNothingStoredShowsItsOwnDefault() throws Exception {
		start(true);
		// "unstoredOption" is never stored, so the description must come from the default 1,
		// matched to the second text.
		ToggleOption option = new ToggleOption(host.top(), "排序", "unstoredOption", 1, new int[] { 0, 1 },
				new int[] { R.string.sortbyname, R.string.sortbytime });
		assertEquals("按时间排序", option.description);
	}
}
