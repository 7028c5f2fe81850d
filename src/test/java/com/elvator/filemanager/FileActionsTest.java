package com.elvator.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.documentfile.provider.DocumentFile;

import com.elvator.common.PersistentMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The jobs of the action menu (FileItemPage), through FileManagerActivity as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File storage;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		storage = folder.newFolder("storage");
		host = new AppHost(storage, true);
	}

	/**
	 * Creates parent folders and writes the text as UTF-8; ArchiveJobsTest uses it too.
	 */
	static File file(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static String text(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Opens a folder as another app asks it (action opendir with the folder's path). */
	static String open(AppHost host, File dir) {
		host.start(new Intent("com.elvator.filemanager.action.opendir")
				.setClass(RuntimeEnvironment.getApplication(), FileManagerActivity.class)
				.putExtra("path", dir.getPath()));
		// wait lets the start finish, so the returned screen shows the opened folder.
		return host.run("wait");
	}

	/** Moves the selection down to the first row that holds the text. */
	static String select(AppHost host, String text) {
		// Checks before each move down, so a row that is already selected is not passed over;
		// gives up after 30 moves.
		for (int i = 0; i < 30; i++) {
			for (String row : host.screen().split("\n")) {
				if (row.startsWith("> ") && row.contains(text)) {
					return host.screen();
				}
			}
			host.run("down");
		}
		throw new AssertionError("no row " + text + " in\n" + host.screen());
	}

	/** The lines spoken during the last run(...). */
	static final List<String> said = new ArrayList<>();

	/** Runs the commands; "@text" selects the row that holds the text. */
	static String run(AppHost host, String... commands) {
		said.clear();
		String screen = null;
		for (String command : commands) {
			// Unlike CategoryJobsTest, "@text" here matches text anywhere in the selected row.
			screen = command.startsWith("@") ? select(host, command.substring(1)) : host.run(command);
			said.addAll(host.spoken());
		}
		return screen;
	}

	private String run(String... commands) {
		return run(host, commands);
	}

	@Test
	public void copyThenPasteInAnotherFolderCopiesWithProgressAndShowsTheCopy() throws Exception {
		File a = file(storage, "甲/笔记.txt", "hello");
		new File(storage, "乙").mkdir();
		open(host, a.getParentFile());
		run("@笔记", "star", "@复制", "center");
		assertTrue(said.toString(), said.contains("已复制"));

		run("back", "@乙", "center", "@乙", "star", "@粘贴", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 确定要复制文件到目录乙下吗？"));
		String screen = run("swipe-right", "wait");
		assertTrue(said.toString(), said.contains("复制成功"));
		// After the paste the list shows the target folder, with the selection on its header row.
		assertTrue(screen, screen.matches("== 文件列表界面\n> 乙\n  笔记\\.txt  5字节,.*"));
		assertEquals("hello", text(new File(storage, "乙/笔记.txt")));
		assertTrue(a.exists());
	}

	@Test
	public void aFailedCopyIntoASameNamedFolderKeepsThatFolderWithItsOtherFiles() throws Exception {
		file(storage, "甲/乙/x.mp3", "new");
		File keep = file(storage, "丙/乙/keep.mp3", "keep");
		// A folder named x.mp3 stands where the copy would write the file.
		new File(storage, "丙/乙/x.mp3").mkdir();
		open(host, new File(storage, "甲"));
		run("@乙", "star", "@复制", "center", "back", "@丙", "center", "@丙", "star", "@粘贴", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 文件：乙,文件名重复粘贴将覆盖，"));
		run("swipe-right", "wait");
		assertTrue(said.toString(), said.contains("复制失败"));
		assertEquals("keep", text(keep));
	}

	@Test
	public void aCopyWithNoSourcesClosesItsProgressScreenWithoutACrash() {
		List<Throwable> crashes = new ArrayList<>();
		// The old handler is put back in finally, so later tests are not affected.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// An empty source array, with nothing to copy.
			host.start(new Intent(RuntimeEnvironment.getApplication(), FileOperateProgress.class).putExtra("copy_mode", 1)
					.putExtra("SFilePath", new String[0]).putExtra("DFilePath", storage.getPath()));
			host.run("wait");
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("[]", crashes.toString());
		// No top activity is left, so the progress screen closed itself.
		assertEquals(null, host.top());
	}

	@Test
	public void cutIsRefusedIntoTheSameFolderOrItsOwnSubfolderAndMovesIntoASiblingThatBeginsWithItsName() throws Exception {
		File sub = new File(storage, "甲/子");
		sub.mkdirs();
		new File(storage, "甲乙").mkdir();
		open(host, sub.getParentFile());
		run("back", "@甲", "star", "@剪切", "center");
		assertTrue(said.toString(), said.contains("已剪切"));

		// 甲 already sits in storage, so pasting there is the same folder.
		run("@" + storage.getName(), "center", "@粘贴", "center");
		assertTrue(said.toString(), said.contains("不能复制或移动到相同的目录！"));
		run("@甲", "center", "@子", "center", "@子", "center", "@粘贴", "center");
		assertTrue(said.toString(), said.contains("不能复制或移动目录到子目录！"));

		// 甲乙 begins with 甲 but is not inside it, and the move is allowed.
		run("back", "back", "@甲乙", "center", "@甲乙", "center", "@粘贴", "center", "swipe-right", "wait");
		assertTrue(new File(storage, "甲乙/甲/子").isDirectory());
		assertFalse(new File(storage, "甲").exists());
	}

	@Test
	public void pasteRefusesAFolderIntoItsOwnSubfolderWhenAFileComesFirstOnTheClipboard() throws Exception {
		File sub = new File(storage, "甲/子");
		sub.mkdirs();
		List<BaseFileItem> found = new ArrayList<>();
		// A file comes before the folder on the clipboard, so the subfolder check has to look past
		// the first entry.
		found.add(new BaseFileItem(file(storage, "a.mp3", "a")));
		found.add(new BaseFileItem(sub.getParentFile()));
		open(host, sub);
		((FileManagerActivity) host.top()).pushPage(new FileCategoryList((FileManagerActivity) host.top(), found, FileCategory.FILE));
		holdCenter();
		run("@全选", "center", "star", "@剪切", "center", "back", "@子", "center", "@粘贴", "center");
		assertTrue(said.toString(), said.contains("不能复制或移动目录到子目录！"));
	}

	@Test
	public void deleteAFolderAsksThenRemovesItWithItsFiles() throws Exception {
		file(storage, "乙/a.txt", "a");
		file(storage, "乙/丙/b.txt", "b");
		file(storage, "甲/c.mp3", "c");
		open(host, new File(storage, "甲"));
		run("back", "@乙", "star", "@删除", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 确定要删除目录乙和该目录下的所有文件吗？"));
		String screen = run("swipe-right", "wait");
		assertTrue(said.toString(), said.contains("删除成功"));
		assertFalse(new File(storage, "乙").exists());
		assertTrue(screen, screen.startsWith("== 文件列表界面\n  storage\n  甲  1项") && !screen.contains("乙"));
	}

	@Test
	public void renameKeepsTheSuffixAndTheMediaRowAndNewFolderIsMade() throws Exception {
		File photo = file(storage, "相册/旧.jpg", "jpg");
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		open(host, photo.getParentFile());
		run("@旧.jpg", "star", "@重命名", "center", "text 新", "enter", "wait", "wait");
		assertTrue(said.toString(), said.contains("重命名成功！"));
		assertTrue(new File(storage, "相册/新.jpg").isFile());
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(images, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] {new File(storage, "相册/新.jpg").getPath()}, null)) {
			assertEquals(1, c.getCount());
		}

		run("@相册", "center", "@新建文件夹", "center", "text 子", "enter", "wait", "wait");
		assertTrue(said.toString(), said.contains("目录子创建成功！"));
		assertTrue(new File(storage, "相册/子").isDirectory());
	}

	@Test
	public void propertiesShareRingtoneAndRescan() throws Exception {
		File song = file(storage, "音乐/歌.mp3", "0123456789");
		open(host, song.getParentFile());
		run("back", "@音乐", "star", "@属性", "center");
		assertTrue(said.toString(), said.contains("10字节,1项,音乐"));

		run("back", "@音乐", "center", "@歌.mp3", "star", "@分享", "center");
		Intent chooser = host.started().get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("content://com.elvator.filemanager.fileprovider",
				send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString().replaceAll("(//[^/]*)/.*", "$1"));

		run("back", "@歌.mp3", "star", "@设为来电铃声", "center");
		String ringtone = Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE);
		assertTrue(String.valueOf(ringtone), ringtone != null);

		file(storage, "音乐/新歌.mp3", "new");
		run("@音乐", "center", "@刷新媒体库", "center", "swipe-right", "wait");
		assertTrue(said.toString(), said.contains("扫描成功！"));
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, MediaStore.MediaColumns.DATA + "=?", new String[] {new File(storage, "音乐/新歌.mp3").getPath()}, null)) {
			assertEquals(1, c.getCount());
		}
	}

	@Test
	public void quickAccessIsAddedListedOpenedEditedMovedAndRemovedAndKeptAcrossRestarts() throws Exception {
		new File(storage, "甲").mkdir();
		new File(storage, "乙").mkdir();
		open(host, new File(storage, "甲"));
		run("@甲", "center", "@添加到快捷访问", "center", "text 甲备注", "enter", "wait", "wait");
		assertTrue(said.toString(), said.contains("添加成功"));
		run("back", "@乙", "star", "@添加到快捷访问", "center", "text 乙备注", "enter", "wait", "wait");

		// a new process reads the list back from the app's settings file
		Field instance = PersistentMap.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field list = FileOperations.class.getDeclaredField("customQuickAccessList");
		list.setAccessible(true);
		list.set(null, null);
		// The old activity is finished before the new start, as after a restart.
		host.top().finish();
		host.run("wait");
		host.start(new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class));
		String screen = run("wait", "@快捷访问", "center");
		// (?s) lets .* span the rows listed before the added ones.
		assertTrue(screen, screen.matches("(?s)== 快捷访问界面\n.*  甲备注  0项\n  乙备注  0项"));
		screen = run("@甲备注", "center");
		assertTrue(screen, screen.startsWith("== 文件列表界面\n  甲"));

		run("back", "@甲备注", "star", "@快速备注", "center", "text 丙备注", "enter", "wait", "wait");
		assertTrue(said.toString(), said.contains("快速备注成功"));
		// 丙备注 is the renamed 甲备注; moving it down puts it after 乙备注.
		run("@移到最下面显示", "center");
		assertTrue(said.toString(), said.contains("移动成功"));
		screen = run("back");
		assertTrue(screen, screen.matches("(?s)== 快捷访问界面\n.*[ >] 乙备注  0项\n[ >] 丙备注  0项"));

		run("@丙备注", "star", "@从快捷访问移除", "center", "swipe-right");
		assertTrue(said.toString(), said.contains("移除成功"));
		screen = run("wait");
		assertTrue(screen, screen.contains("乙备注") && !screen.contains("丙备注"));
	}

	@Test
	public void multiSelectTogglesRowsSelectsAllAndDeletesTheSelection() throws Exception {
		file(storage, "甲/a.mp3", "a");
		file(storage, "甲/b.mp3", "b");
		file(storage, "甲/c.mp3", "c");
		open(host, new File(storage, "甲"));
		holdCenter();
		String screen = host.screen();
		assertTrue(screen, screen.contains("  全选\n") && screen.contains("a.mp3  未选中"));
		screen = run("@全选", "center");
		assertTrue(screen, screen.contains("取消全选") && screen.contains("c.mp3  已选中"));
		screen = run("@取消全选", "center");
		assertTrue(screen, screen.contains("c.mp3  未选中"));

		run("@a.mp3", "center");
		assertTrue(said.toString(), said.contains("选中a.mp3,共1项已选中"));
		run("@b.mp3", "center");
		assertTrue(said.toString(), said.contains("选中b.mp3,共2项已选中"));
		screen = run("star");
		assertEquals("== 文件操作界面\n  复制\n  剪切\n  删除\n  压缩", screen);
		run("@删除", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 确定要删除所有选中文件吗？"));
		run("swipe-right", "wait");
		assertFalse(new File(storage, "甲/a.mp3").exists() || new File(storage, "甲/b.mp3").exists());
		assertTrue(new File(storage, "甲/c.mp3").exists());
	}

	/** Holding center: ten key-downs before the key comes up. */
	private void holdCenter() {
		// The last argument is the repeat count, 0 to 9, as a held key sends it; center then sends
		// the key up.
		for (int i = 0; i < 10; i++) {
			host.top().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, i));
		}
		run("center");
	}

	@Test
	public void leavingMultiModeOnTheDownloadsListDropsTheDeselectAllRow() throws Exception {
		File dir = new File(storage, "QQfile_recv");
		List<FileItem2> files = new ArrayList<>();
		files.add(new FileItem2(DocumentFile.fromFile(file(dir, "a.mp3", "a"))));
		files.add(new FileItem2(DocumentFile.fromFile(file(dir, "b.mp3", "b"))));
		open(host, dir);
		// the QQ/WeChat downloads list, as loadDownloadFolders hands it on
		((FileManagerActivity) host.top()).pushPage(new SelectedFilesList((FileManagerActivity) host.top(), files));
		holdCenter();
		String screen = run("@全选", "center");
		assertTrue(screen, screen.contains("取消全选") && screen.contains("b.mp3  已选中"));
		holdCenter();
		screen = host.screen();
		// Out of multi mode, the rows no longer show a selection state and no 全选 row is shown.
		assertTrue(screen, screen.matches("== 文件列表界面\n[ >] a\\.mp3.*\n[ >] b\\.mp3.*"));

		// a category list, as the main menu and search hand it on
		List<BaseFileItem> found = new ArrayList<>();
		found.add(new FileItem(new File(dir, "a.mp3")));
		((FileManagerActivity) host.top()).pushPage(new FileCategoryList((FileManagerActivity) host.top(), found, FileCategory.AUDIO_MUSIC));
		holdCenter();
		screen = run("@全选", "center");
		assertTrue(screen, screen.contains("取消全选"));
		holdCenter();
		assertFalse(host.screen(), host.screen().contains("全选"));
	}

	@Test
	public void actionsAfterAHeaderClickStayInTheFolderPage() throws Exception {
		file(storage, "甲/a.mp3", "a");
		file(storage, "甲/b.mp3", "b");
		file(storage, "甲/c.mp3", "c");
		open(host, new File(storage, "甲"));
		// Clicking the header and going back leaves the folder page, so the delete works on its
		// rows.
		run("@甲", "center", "back", "@a.mp3", "star", "@删除", "center", "swipe-right", "wait");
		assertFalse(new File(storage, "甲/a.mp3").exists());
		assertTrue(host.screen(), host.screen().startsWith("== 文件列表界面\n  甲") && host.screen().contains("b.mp3"));

		run("up", "center", "back");
		holdCenter();
		run("@全选", "center", "swipe-right", "@删除", "center", "swipe-right", "wait");
		assertEquals(0, new File(storage, "甲").list().length);
		// With all files deleted, only the folder's header row remains.
		assertTrue(host.screen(), host.screen().matches("== 文件列表界面\n[ >] 甲"));
	}
}
