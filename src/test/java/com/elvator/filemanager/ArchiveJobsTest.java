package com.elvator.filemanager;

import static com.elvator.filemanager.FileActionsTest.file;
import static com.elvator.filemanager.FileActionsTest.open;
import static com.elvator.filemanager.FileActionsTest.run;
import static com.elvator.filemanager.FileActionsTest.said;
import static com.elvator.filemanager.FileActionsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import com.elvator.stubs.DmOptionStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.nio.file.Files;

/** Compressing and extracting archives from the action menu, through FileManagerActivity as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {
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
	 * Sorted so the result does not depend on the order in which the archive wrote its entries.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				names.add(e.getName());
			}
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void compressAFolderAsksTheNameThenTheSourceStaysAndTheListShowsTheZip() throws Exception {
		file(storage, "文档/甲.mp3", "one");
		file(storage, "文档/子/乙.mp3", "two");
		open(host, new File(storage, "文档"));
		// back leaves 文档 for its parent folder, and star opens the action menu on the 文档 row.
		run(host, "back", "@文档", "star", "@压缩", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 请输入压缩文件名"));
		run(host, "text 包", "enter", "wait", "wait");
		assertTrue(said.toString(), said.contains("压缩成功"));
		assertTrue(host.screen(), host.screen().contains("需要删除源文件吗？"));
		String screen = run(host, "back", "wait");
		// Spaces on both sides, so only a row named exactly 包.zip matches.
		assertTrue(screen, screen.contains("\n  包.zip  "));
		// No folder entries appear; each file's path starts with the name of the compressed
		// folder.
		assertEquals("[文档/子/乙.mp3, 文档/甲.mp3]", entries(new File(storage, "包.zip")).toString());
		// Compressing leaves the source, and back turned down the offer to delete it.
		assertTrue(new File(storage, "文档/甲.mp3").exists());
	}

	@Test
	public void clickOnAZipExtractsItHereAndTheListShowsTheFiles() throws Exception {
		File zip = new File(storage, "旧/包.zip");
		zip.getParentFile().mkdirs();
		ZipParameters params = new ZipParameters();
		// addFolder stores the entries under 甲/, so extracting next to the archive yields 旧/甲.
		new ZipFile(zip).addFolder(file(folder.getRoot(), "src/甲/a.mp3", "aaa").getParentFile(), params);
		open(host, zip.getParentFile());
		run(host, "@包.zip", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 确定要解压文件包.zip到文件所在目录吗？"));
		run(host, "swipe-right", "wait");
		assertTrue(said.toString(), said.contains("解压成功"));
		String screen = run(host, "back", "wait");
		assertTrue(screen, screen.contains(" 甲  1项\n"));
		assertEquals("aaa", text(new File(storage, "旧/甲/a.mp3")));
		// Extracting leaves the archive in place.
		assertTrue(zip.exists());
	}

	@Test
	public void aPasswordZipIsExtractedIntoANewFolderAfterAWrongAndARightPassword() throws Exception {
		File zip = new File(storage, "密/包.zip");
		zip.getParentFile().mkdirs();
		ZipParameters params = new ZipParameters();
		// AES-256 encryption with a password, so extracting has to ask for it.
		params.setEncryptFiles(true);
		params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
		params.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
		params.setPassword("secret");
		new ZipFile(zip).addFile(file(folder.getRoot(), "b.mp3", "bbb"), params);
		open(host, zip.getParentFile());
		run(host, "@包.zip", "star", "@解压到 包", "center", "swipe-right", "wait");
		assertTrue(said.toString(), said.toString().contains("解压需要密码，请输入密码"));
		run(host, "text wrong", "enter", "wait", "wait");
		assertTrue(said.toString(), said.toString().contains("解压密码不正确，请输入密码"));
		run(host, "text secret", "enter", "wait", "wait");
		assertTrue(said.toString(), said.contains("解压成功"));
		assertEquals("bbb", text(new File(storage, "密/包/b.mp3")));
	}

	@Test
	public void aRarIsExtractedIntoANewFolderNamedAfterIt() throws Exception {
		File rar = new File(storage, "下载/书.rar");
		rar.getParentFile().mkdirs();
		// A folder entry with no data and a file whose path uses a backslash; the check below
		// expects that path as docs/a.mp3.
		new RarWriter().add("docs", null).add("docs\\a.mp3", "hello rar".getBytes(StandardCharsets.UTF_8)).writeTo(rar);
		open(host, rar.getParentFile());
		run(host, "@书.rar", "star", "@解压到 书", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 确定要解压文件书.rar到目录书吗"));
		run(host, "swipe-right", "wait");
		assertTrue(said.toString(), said.contains("解压成功"));
		assertEquals("hello rar", text(new File(storage, "下载/书/docs/a.mp3")));
	}

	/** A progress screen's handler that keeps the kinds of message the worker sends and runs onProgress at each progress. */
	private static Handler recorder(List<Integer> sent, Runnable onProgress) {
		// Overriding sendMessageAtTime records each message on the worker's own thread instead of
		// queueing it; returning true reports it as queued.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				sent.add(msg.what);
				if (msg.what == 1) onProgress.run();
				return true;
			}
		};
	}

	@Test
	public void withTheFileServiceAZipEntryInAFolderIsWrittenIntoThatFolder() throws Exception {
		File zip = new File(storage, "包.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
			out.putNextEntry(new ZipEntry("甲/a.mp3"));
			out.write("aaa".getBytes(StandardCharsets.UTF_8));
		}
		List<Integer> sent = new ArrayList<>();
		// Sends file writes through the file service for this test alone; the finally clears it so
		// other tests run without it.
		FileOperations.setFileWriter(new DmOptionStandIn.Files());
		try {
			// run() rather than start(), so the job ends on this thread before the asserts.
			new FileOperationThread(zip, storage.getPath(), 1, recorder(sent, () -> { }), RuntimeEnvironment.getApplication()).run();
		} finally {
			FileOperations.setFileWriter(null);
		}
		assertEquals("aaa", text(new File(storage, "甲/a.mp3")));
		// One progress message, then 2 once the job ends.
		assertEquals("[1, 2]", sent.toString());
	}

	@Test
	public void cancellingAZipExtractionAfterTheFirstEntryLeavesTheRest() throws Exception {
		File zip = new File(storage, "包.zip");
		new ZipFile(zip).addFiles(new ArrayList<>(Arrays.asList(file(folder.getRoot(), "a.mp3", "aaa"), file(folder.getRoot(), "b.mp3", "bbb"))), new ZipParameters());
		File dest = new File(storage, "包");
		List<Integer> sent = new ArrayList<>();
		// A one-slot array, so the lambda can reach the worker that is built on the same line.
		FileOperationThread[] worker = new FileOperationThread[1];
		// Cancels at the first progress message, which comes after the first entry.
		worker[0] = new FileOperationThread(zip, dest.getPath(), 1, recorder(sent, () -> worker[0].cancel()), RuntimeEnvironment.getApplication());
		worker[0].run();
		assertEquals("aaa", text(new File(dest, "a.mp3")));
		assertFalse(new File(dest, "b.mp3").exists());
		// After a cancel the job sends no closing 2.
		assertEquals("[1]", sent.toString());
	}

	@Test
	public void aFolderThatCannotBeListedIsLeftOutAndTheRestIsCompressed() throws Exception {
		// root lists every folder here, so this one answers as Android does for a folder the app may not read
		File locked = new File(storage, "锁") {
			@Override
			public File[] listFiles() {
				return null;
			}
		};
		locked.mkdir();
		File zip = new File(storage, "包.zip");
		List<Integer> sent = new ArrayList<>();
		// This constructor takes the sources and the archive to write.
		new FileOperationThread(Arrays.asList(file(storage, "甲.mp3", "one"), locked), zip, recorder(sent, () -> { }), RuntimeEnvironment.getApplication()).run();
		assertEquals("[甲.mp3]", entries(zip).toString());
		// The unreadable folder does not stop the job from ending with 2.
		assertEquals(Integer.valueOf(2), sent.get(sent.size() - 1));
	}

	@Test
	public void fileCategoryMatchesWholeExtensionsOnly() {
		// The extension is matched regardless of case.
		assertEquals(FileCategory.AUDIO_MUSIC, FileCategory.fromFileName("歌.MP3"));
		assertEquals(FileCategory.COMPRESSED, FileCategory.fromFileName("a.rar"));
		// A name ending in part of a known extension, or in a bare dot, falls back to FILE.
		assertEquals(FileCategory.FILE, FileCategory.fromFileName("a.m"));
		assertEquals(FileCategory.FILE, FileCategory.fromFileName("a.ar"));
		assertEquals(FileCategory.FILE, FileCategory.fromFileName("a."));
	}
}
