package com.elvator.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Search, the category lists, the APK list, opening a result's folder and quick access, through FileManagerActivity. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File storage;
	private AppHost host;
	/** What the screen reader said during the last run(...). */
	private final List<String> said = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		storage = folder.newFolder("storage");
		// The flag is static, so setting it to false here keeps it false for every activity start
		// later in this test.
		Field showTips = FileManagerActivity.class.getDeclaredField("showTips");
		showTips.setAccessible(true);
		showTips.set(null, false);
	}

	private File file(String path, int size) throws Exception {
		File f = new File(storage, path);
		f.getParentFile().mkdirs();
		// The content is zero bytes; the size shows up in the list rows, e.g. "10字节".
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	/**
	 * A new host for each start, so a test creates its files first.
	 */
	private void start() throws Exception {
		host = new AppHost(storage, true);
		host.start(new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).setAction(Intent.ACTION_MAIN));
		host.run("wait");
	}

	/** Runs the commands; "@text" moves down to the row that starts with text. Returns the last screen. */
	private String run(String... commands) {
		String screen = null;
		said.clear();
		for (String command : commands) {
			if (command.startsWith("@")) {
				// "\n> " marks the selected row, so the text has to begin that row.
				String row = "\n> " + command.substring(1);
				// At most 30 moves down; after that the assert fails and shows the screen.
				for (int i = 0; i < 30 && !host.screen().contains(row); i++) {
					host.run("down");
					said.addAll(host.spoken());
				}
				screen = host.screen();
				assertTrue(screen, screen.contains(row));
			} else {
				screen = host.run(command);
				said.addAll(host.spoken());
			}
		}
		return screen;
	}

	@Test
	public void searchRefusesAnEmptyKeywordThenListsMatchingFilesOrFoldersAndSaysWhenNoneMatch() throws Exception {
		file("docs/书.pdf", 10);
		file("书架/x.mp3", 10);
		start();
		// enter with no text typed, so the empty keyword is refused.
		run("@搜索", "center", "enter", "wait", "wait");
		assertTrue(said.toString(), said.contains("输入内容不能为空"));
		String screen = run("text 书", "enter", "wait", "wait");
		assertEquals("== 搜索方式选择界面\n  搜索文件\n  搜索目录", screen);
		screen = run("@搜索文件", "center", "wait");
		assertTrue(screen, screen.matches("== 文件搜索结果界面\n  书\\.pdf  10字节,[^\n]*"));

		screen = run("back", "center", "text 书", "enter", "wait", "wait", "@搜索目录", "center", "wait");
		assertEquals("== 目录搜索结果界面\n  书架  1项", screen);

		run("back", "center", "text 无此", "enter", "wait", "wait", "@搜索文件", "center", "wait");
		assertTrue(said.toString(), said.contains("没有找到任何相关文件"));
	}

	@Test
	public void categoryListsHaveTheirTitleMenuAndSortToggleAndAnEmptyOneIsSpoken() throws Exception {
		file("音乐/歌.mp3", 10);
		// A day newer than 歌.mp3, so the two swap places when the sort is toggled.
		file("乙.mp3", 10).setLastModified(System.currentTimeMillis() + 86400000L);
		start();
		String screen = run("@所有音乐", "center", "wait");
		assertTrue(screen, screen.matches("== 音乐列表界面\n  歌\\.mp3  [^\n]*\n  乙\\.mp3  [^\n]*"));
		screen = run("@歌", "del");
		assertTrue(screen, screen.startsWith("== 文件操作界面\n"));
		assertTrue(screen, screen.contains("\n  删除\n"));
		assertTrue(screen, screen.endsWith("\n  排序方式  按名称排序"));
		run("@排序方式", "center");
		screen = run("back", "wait");
		// Either row may hold the selection after returning, hence "[ >]".
		assertTrue(screen, screen.matches("== 音乐列表界面\n[ >] 乙\\.mp3  [^\n]*\n[ >] 歌\\.mp3  [^\n]*"));

		run("back", "@所有视频", "center", "wait");
		assertTrue(said.toString(), said.contains("无视频文件"));
	}

	@Test
	public void anApkIsInstalledThroughTheInstallerAndAllListedPackagesCanBeDeleted() throws Exception {
		File first = file("Download/b.apk", 10);
		File second = file("c.apk", 10);
		start();
		// An app that takes VIEW of the package-archive type, so the install request has somewhere
		// to go.
		host.installApp("com.android.packageinstaller=android.intent.action.VIEW:application/vnd.android.package-archive");
		String screen = run("@所有应用", "center", "wait");
		assertTrue(screen, screen.matches("== 应用列表界面\n  b\\.apk  [^\n]*\n  c\\.apk  [^\n]*"));
		screen = run("@b.apk", "del");
		assertTrue(screen, screen.startsWith("== 文件操作界面\n  安装\n"));
		run("@安装", "center");
		// started() lists the intents sent to other apps.
		assertEquals(1, host.started().size());
		Intent install = host.started().get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		screen = run("back", "@b.apk", "del", "@删除所有安装包", "center");
		assertTrue(screen, screen.startsWith("[dialog] 您确定要删除所有安装包吗？"));
		run("center", "wait", "wait");
		assertFalse(first.exists());
		assertFalse(second.exists());
	}

	@Test
	public void openingTheFolderOfAResultPushesTheFoldersFromTheStorageRootDown() throws Exception {
		file("a/b/d.mp3", 10);
		start();
		run("@搜索", "center", "text d.mp3", "enter", "wait", "wait", "@搜索文件", "center", "wait");
		String screen = run("@d.mp3", "del", "@打开所在目录", "center", "wait");
		// The folders from the storage root down are pushed, so each back goes up one level until
		// the root.
		assertTrue(screen, screen.matches("== 文件列表界面\n  b\n  d\\.mp3  [^\n]*"));
		assertTrue(run("back").startsWith("== 文件列表界面\n  a\n"));
		assertTrue(run("back").startsWith("== 文件列表界面\n  storage\n"));
	}

	@Test
	public void quickAccessCountsAndListsEachLocationAndOffersWeChatsTwoFolderKinds() throws Exception {
		file("tencent/MicroMsg/Download/w.jpg", 10);
		file("DCIM/Camera/c.jpg", 10);
		file("DCIM/Camera/n.txt", 10);
		start();
		String screen = run("@快捷访问", "center", "wait");
		// Only 相机照片 holds files, and n.txt is neither counted nor listed.
		assertEquals("== 快捷访问界面\n  微信  1项\n  QQ  0项\n  相机照片  1项\n  截屏  0项\n  录屏  0项\n  蓝牙接收  0项", screen);
		screen = run("@相机照片", "center", "wait");
		assertTrue(screen, screen.matches("== 文件列表界面\n  c\\.jpg  [^\n]*"));
		run("back", "@截屏", "center");
		assertTrue(said.toString(), said.contains("目录为空"));

		// Three moves up lead from 截屏 to 微信.
		screen = run("up", "up", "up", "center");
		assertEquals("== 目录类型选择界面\n  应用数据目录\n  普通目录", screen);
		screen = run("@普通目录", "center", "wait");
		assertTrue(screen, screen.matches("== 文件列表界面\n  w\\.jpg  [^\n]*"));
		// From Android 13 on the grant is asked for WeChat's own data folder, which this phone lacks.
		run("back", "up", "center");
		assertTrue(said.toString(), said.contains("目录不存在"));
	}

	@Test
	public void aSearchFromAnotherAppReturnsToTheMainMenuAndListsTheMatches() throws Exception {
		file("a/歌.mp3", 10);
		start();
		run("@手机存储", "center", "@a", "center");
		// A second start while the activity is already running.
		host.start(new Intent("com.elvator.filemanager.action.filesearch")
				.setClass(RuntimeEnvironment.getApplication(), FileManagerActivity.class).putExtra("keyword", "歌"));
		String screen = run("wait");
		assertTrue(screen, screen.matches("== 文件搜索结果界面\n  歌\\.mp3  [^\n]*"));
		assertTrue(run("back").startsWith("== 文件管理器主界面\n"));
	}

	@Test
	public void deletingAFolderDropsTheMediaEntriesOfItsFiles() throws Exception {
		File song = file("音乐/歌.mp3", 10);
		start();
		run("@手机存储", "center", "@音乐", "star", "@删除", "center", "swipe-right", "wait");
		assertFalse(song.getParentFile().exists());
		// The media store keeps no row for a file of the deleted folder.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
				null, MediaStore.MediaColumns.DATA + "=?", new String[] {song.getPath()}, null)) {
			assertEquals(0, c.getCount());
		}
	}

	/** Opens WeChat's app-data folder from the storage root down, the picker granting it. */
	private String openWeChatData() {
		return run("@手机存储", "center", "@Android", "center", "@data", "center", "@com.tencent.mm", "center", "allow");
	}

	@Test
	public void weChatsAppDataChoiceAsksForTheGrantThenListsTheDownloadsThroughTheTree() throws Exception {
		file("Android/data/com.tencent.mm/MicroMsg/Download/w.jpg", 10);
		// A hidden file, which the list below leaves out.
		file("Android/data/com.tencent.mm/MicroMsg/Download/.h.jpg", 10);
		start();
		run("@快捷访问", "center", "wait", "@微信", "center", "@应用数据目录", "center");
		// The grant is asked for through the system's folder-tree picker.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, host.started().get(0).getAction());
		run("wait");
		assertTrue(said.toString(), said.contains("请点击使用此文件夹，再点击允许。允许文件管理器该访问文件夹"));
		String screen = run("allow", "wait");
		assertTrue(screen, screen.matches("== 文件列表界面\n  w\\.jpg  [^\n]*"));
		// The grant is kept, so the next visit lists at once.
		screen = run("back", "@应用数据目录", "center", "wait");
		assertTrue(host.started().isEmpty());
		assertTrue(screen, screen.matches("== 文件列表界面\n  w\\.jpg  [^\n]*"));
		// With the grant the count also goes through the tree, so the file reached both ways counts twice.
		screen = run("back", "back", "wait");
		assertTrue(screen, screen.startsWith("== 快捷访问界面\n> 微信  2项\n"));
	}

	@Test
	public void anAppDataFolderIsBrowsedThroughTheGrantWithPropertiesDeleteAndMultiSelect() throws Exception {
		file("Android/data/com.tencent.mm/sub/a.jpg", 10);
		file("Android/data/com.tencent.mm/sub/b.jpg", 20);
		file("Android/data/com.tencent.mm/sub/c.jpg", 30);
		file("Android/data/com.tencent.mm/sub/.h.jpg", 10);
		start();
		// 3项 leaves out the hidden .h.jpg.
		assertEquals("== 文件列表界面\n  com.tencent.mm\n  sub  3项", openWeChatData());
		String screen = run("@sub", "center", "@打开", "center", "wait");
		// After 打开 the first row is the folder's own header row.
		assertTrue(screen, screen.matches("== 文件列表界面\n  sub[^\n]*\n  a\\.jpg  [^\n]*\n  b\\.jpg  [^\n]*\n  c\\.jpg  [^\n]*"));
		run("@b.jpg", "center", "@属性", "center");
		assertTrue(said.toString(), said.contains("20字节,图片,b.jpg"));
		run("back", "@a.jpg", "center", "@删除", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 确定要删除文件a.jpg吗？"));
		run("swipe-right", "wait");
		assertTrue(said.toString(), said.contains("删除成功"));
		assertFalse(new File(storage, "Android/data/com.tencent.mm/sub/a.jpg").exists());

		// A long press turns on multi-select before the two rows are ticked.
		screen = run("long-press", "@b.jpg", "center", "@c.jpg", "center");
		assertTrue(said.toString(), said.contains("选中c.jpg,共2项已选中"));
		assertEquals("== 文件操作界面\n  复制\n  剪切\n  删除\n  压缩", run("star"));
		run("@删除", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 确定要删除所有选中文件吗？"));
		run("swipe-right", "wait");
		// Only the hidden .h.jpg is left; it was never listed, so it was never selected.
		assertEquals(1, new File(storage, "Android/data/com.tencent.mm/sub").list().length);
	}

	@Test
	public void aFileOfAnAppDataFolderIsMovedIntoANormalFolder() throws Exception {
		file("Android/data/com.tencent.mm/m.jpg", 10);
		new File(storage, "收藏").mkdir();
		start();
		openWeChatData();
		run("@m.jpg", "center", "@剪切", "center");
		assertTrue(said.toString(), said.contains("已剪切"));
		run("back", "back", "back", "@收藏", "center", "@收藏", "star", "@粘贴", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 确定要移动文件到目录收藏下吗？"));
		String screen = run("swipe-right", "wait");
		assertTrue(said + screen, screen.matches("== 文件列表界面\n> 收藏\n  m\\.jpg  [^\n]*"));
		assertTrue(new File(storage, "收藏/m.jpg").exists());
		assertFalse(new File(storage, "Android/data/com.tencent.mm/m.jpg").exists());
	}

	@Test
	public void aFailedCopyOfAnAppDataFolderIntoASameNamedFolderKeepsThatFolderWithItsOtherFiles() throws Exception {
		file("Android/data/com.tencent.mm/sub/x.mp3", 10);
		File keep = file("收藏/sub/keep.mp3", 10);
		// A folder stands where the copy would write the file x.mp3, so the copy fails.
		new File(storage, "收藏/sub/x.mp3").mkdir();
		start();
		openWeChatData();
		run("@sub", "center", "@复制", "center", "back", "back", "back", "@收藏", "center", "@收藏", "star", "@粘贴", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 文件：sub,文件名重复粘贴将覆盖，"));
		run("swipe-right", "wait");
		assertTrue(said.toString(), said.contains("复制失败"));
		// The failed copy leaves the files of the target folder that were already there.
		assertTrue(keep.exists());
	}
}
