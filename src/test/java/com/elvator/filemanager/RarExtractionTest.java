package com.elvator.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Extracting a .rar here, as FileItemPage starts it: DecompressionProgress runs FileOperationThread (mode 0). */
@RunWith(RobolectricTestRunner.class)
public class RarExtractionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<String> extract(AppHost host, File rar) {
        // FileManagerActivity is started first, so the extraction screen has it underneath to
        // return to.
        host.start(new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class));
        DecompressionProgress.prepare(null, rar, null, 0, 1);
        host.start(new Intent(RuntimeEnvironment.getApplication(), DecompressionProgress.class));
        List<String> spoken = host.spoken();
        // the result comes from the extraction thread: a second wait lets a late one arrive
        for (int i = 0; i < 2; i++) {
            host.run("wait");
            spoken.addAll(host.spoken());
        }
        return spoken;
    }

    @Test
    public void rar4EntriesAreWrittenWithTheirFolders() throws Exception {
        AppHost host = new AppHost(tmp.newFolder("phone"), true);
        File rar = new File(host.storage, "docs.rar");
        // The folder entry comes before its file, and "\" must turn into a real docs/a.txt on
        // disk.
        new RarWriter().add("docs", null).add("docs\\a.txt", "hello rar".getBytes(StandardCharsets.UTF_8))
                .add("b.txt", "bee".getBytes(StandardCharsets.UTF_8)).writeTo(rar);

        assertTrue(extract(host, rar).contains("解压成功"));
        assertEquals("hello rar", new String(Files.readAllBytes(new File(host.storage, "docs/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("bee", new String(Files.readAllBytes(new File(host.storage, "b.txt").toPath()), StandardCharsets.UTF_8));
        // After success the screen asks whether to delete the archive.
        assertTrue(host.screen(), host.screen().contains("需要删除源文件吗？"));
    }

    @Test
    public void withTheFileServiceEntriesAreWrittenThroughTheCacheAndMoved() throws Exception {
        AppHost host = new AppHost(tmp.newFolder("phone"), true);
        host.installDmOption();
        File rar = new File(host.storage, "docs.rar");
        new RarWriter().add("docs\\a.txt", "hello rar".getBytes(StandardCharsets.UTF_8)).writeTo(rar);

        assertTrue(extract(host, rar).contains("解压成功"));
        // Both the writer and the remote service must be set, showing the extraction went through
        // the service path.
        assertTrue(FileOperations.getFileWriter() != null && FileOperations.getRemoteService() != null);
        assertEquals("hello rar", new String(Files.readAllBytes(new File(host.storage, "docs/a.txt").toPath()), StandardCharsets.UTF_8));
    }

    private List<String> enterPassword(AppHost host, String password) {
        // The wrong password must leave the screen ready for another try in the same field.
        host.run("text " + password);
        host.run("enter");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // 输入法动作在500毫秒后确认
        host.run("wait");
        return host.spoken();
    }

    @Test
    public void encryptedRarAsksForThePasswordAndAgainAfterAWrongOne() throws Exception {
        AppHost host = new AppHost(tmp.newFolder("phone"), true);
        File rar = new File(host.storage, "secret.rar");
        new RarWriter().addEncrypted("s.txt", "secret text".getBytes(StandardCharsets.UTF_8), "1234").writeTo(rar);

        // The joined text is searched because the prompt may be part of a longer utterance.
        assertTrue(String.join("|", extract(host, rar)).contains("解压需要密码，请输入密码"));
        assertTrue(String.join("|", enterPassword(host, "0000")).contains("解压密码不正确，请输入密码"));
        assertTrue(enterPassword(host, "1234").contains("解压成功"));
        assertEquals("secret text", new String(Files.readAllBytes(new File(host.storage, "s.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void rar5ArchiveEndsInTheExtractionFailure() throws Exception {
        AppHost host = new AppHost(tmp.newFolder("phone"), true);
        File rar = new File(host.storage, "new.rar");
        // These bytes are not in the RAR 4 form this code writes.
        Files.write(rar.toPath(), new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x01, 0x00, 0x33, (byte) 0x92, (byte) 0xb5, (byte) 0xe5, 0x0a, 0x01, 0x05, 0x06, 0x00});

        assertTrue(extract(host, rar).contains("解压异常,请检查文件"));
        // A failure must close the extraction screen and return to the file manager.
        assertTrue(host.top() instanceof FileManagerActivity);
    }
}
