package com.elvator.filemanager;

import static com.elvator.filemanager.FileActionsTest.file;
import static com.elvator.filemanager.FileActionsTest.open;
import static com.elvator.filemanager.FileActionsTest.run;
import static com.elvator.filemanager.FileActionsTest.said;
import static com.elvator.filemanager.FileActionsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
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
		run(host, "back", "@文档", "star", "@压缩", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 请输入压缩文件名"));
		run(host, "text 包", "enter", "wait", "wait");
		assertTrue(said.toString(), said.contains("压缩成功"));
		assertTrue(host.screen(), host.screen().contains("需要删除源文件吗？"));
		String screen = run(host, "back", "wait");
		assertTrue(screen, screen.contains("\n  包.zip  "));
		assertEquals("[文档/子/乙.mp3, 文档/甲.mp3]", entries(new File(storage, "包.zip")).toString());
		assertTrue(new File(storage, "文档/甲.mp3").exists());
	}

	@Test
	public void clickOnAZipExtractsItHereAndTheListShowsTheFiles() throws Exception {
		File zip = new File(storage, "旧/包.zip");
		zip.getParentFile().mkdirs();
		ZipParameters params = new ZipParameters();
		new ZipFile(zip).addFolder(file(folder.getRoot(), "src/甲/a.mp3", "aaa").getParentFile(), params);
		open(host, zip.getParentFile());
		run(host, "@包.zip", "center");
		assertTrue(host.screen(), host.screen().startsWith("[dialog] 确定要解压文件包.zip到文件所在目录吗？"));
		run(host, "swipe-right", "wait");
		assertTrue(said.toString(), said.contains("解压成功"));
		String screen = run(host, "back", "wait");
		assertTrue(screen, screen.contains(" 甲  1项\n"));
		assertEquals("aaa", text(new File(storage, "旧/甲/a.mp3")));
		assertTrue(zip.exists());
	}

	@Test
	public void aPasswordZipIsExtractedIntoANewFolderAfterAWrongAndARightPassword() throws Exception {
		File zip = new File(storage, "密/包.zip");
		zip.getParentFile().mkdirs();
		ZipParameters params = new ZipParameters();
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
	public void fileCategoryMatchesWholeExtensionsOnly() {
		assertEquals(FileCategory.AUDIO_MUSIC, FileCategory.fromFileName("歌.MP3"));
		assertEquals(FileCategory.COMPRESSED, FileCategory.fromFileName("a.rar"));
		assertEquals(FileCategory.FILE, FileCategory.fromFileName("a.m"));
		assertEquals(FileCategory.FILE, FileCategory.fromFileName("a.ar"));
		assertEquals(FileCategory.FILE, FileCategory.fromFileName("a."));
	}
}
