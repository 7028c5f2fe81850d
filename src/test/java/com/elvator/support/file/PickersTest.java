package com.elvator.support.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvator.filemanager.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Intent picker(Class<?> type) {
		return new Intent().setClassName(RuntimeEnvironment.getApplication(), type.getName());
	}

	@Test
	public void directoryPickerGoesFromStorageToFolderAndReturnsIt() throws Exception {
		AppHost host = new AppHost(tmp.newFolder("sdcard"), true);
		new File(host.storage, "音乐").mkdir();
		// One storage folder is listed at the first level as 存储卡1.
		assertTrue(host.start(picker(DirectorySelector.class)).contains("存储卡1"));
		Activity picker = host.top();
		host.run("down");
		assertTrue(host.run("center").contains("音乐"));
		host.run("down");
		host.run("down");
		// The spoken row checks that the two downs end on 音乐 before it is opened.
		assertTrue(host.spoken().toString(), host.spoken().get(0).startsWith("音乐"));
		assertTrue(host.run("center").contains("选择此目录"));
		host.run("down");
		// The host answers "[closed]" once the picker finishes. The chosen folder comes back as an
		// absolute path under FilePathName.
		assertEquals("[closed]", host.run("center"));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(new File(host.storage, "音乐").getAbsolutePath(),
				shadowOf(picker).getResultIntent().getStringExtra("FilePathName"));
	}

	@Test
	public void filePickerListsTheSuffixAndReturnsTheFile() throws Exception {
		AppHost host = new AppHost(tmp.newFolder("sdcard"), true);
		File dir = new File(host.storage, "书");
		dir.mkdir();
		new File(dir, "a.txt").createNewFile();
		new File(dir, "b.mp3").createNewFile();
		// Only names with the "txt" suffix are listed, so b.mp3 must not appear.
		String screen = host.start(picker(FileSelector.class).putExtra("dir", dir.getPath()).putExtra("suffix", "txt"));
		assertTrue(screen, screen.contains("a.txt") && !screen.contains("b.mp3"));
		Activity picker = host.top();
		host.run("down");
		host.run("center");
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(new File(dir, "a.txt").getAbsolutePath(), result.getStringExtra("file"));
		// The file picker returns its path under "file" and sets no "result" extra.
		assertNull(result.getStringExtra("result"));
	}
}
