package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
public class FileExplorerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void suffixPickerStartsAtTheTargetAndReturnsThePickedFile() throws Exception {
        AppHost host = new AppHost(tmp.newFolder("sdcard"), true);
        File books = new File(host.storage, "书");
        new File(books, "子目录").mkdirs();
        new File(books, "a.txt").createNewFile();
        new File(books, "b.mp3").createNewFile();
        // InvokeType 3 with Suffix lists folders and txt files only, starting at TargetPath.
        String screen = host.start(new Intent(RuntimeEnvironment.getApplication(), FileExplorer.class)
                .putExtra("InvokeType", 3).putExtra("Suffix", "txt").putExtra("TargetPath", books.getPath()));
        // Folders are listed before files, so 子目录 comes first.
        assertTrue(screen, screen.contains("子目录  目录\n  a.txt"));
        assertFalse(screen.contains("b.mp3"));

        assertTrue(host.run("back").contains("书  目录"));   // up to the storage folder
        host.run("down");
        host.run("center");
        // The first down selects 子目录 and the second selects a.txt.
        host.run("down");
        host.run("down");
        // Taken before center, because picking the file finishes this activity.
        Activity explorer = host.top();
        host.run("center");
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        assertEquals(new File(books, "a.txt").getPath(), shadowOf(explorer).getResultIntent().getStringExtra("FilePathName"));
    }
}
