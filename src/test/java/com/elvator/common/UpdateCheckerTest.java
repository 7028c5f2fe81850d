package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.elvator.filemanager.AppHost;
import com.elvator.filemanager.FileManagerActivity;
import com.elvator.stubs.UpdateServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The update check that FileManagerActivity.onCreate runs, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File releases;
	private UpdateServerStandIn server;
	private AppHost host;
	private final List<Intent> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		releases = tmp.newFolder("releases");
		// The release is this program's own package (built by aapt), so its package name matches.
		Files.copy(new File("target/resources.ap_").toPath(), new File(releases, "filemanager.apk").toPath());
		server = UpdateServerStandIn.start(releases);
		host = new AppHost(tmp.newFolder("phone"), true);
		// Lets the install intent (VIEW of the apk type) resolve to an installed package.
		host.installApp("com.android.packageinstaller=android.intent.action.VIEW:application/vnd.android.package-archive");
	}

	@After
	public void tearDown() {
		// Also runs after serverDownAsksNothing has already stopped the server, so a second stop
		// is expected here.
		server.stop();
	}

	private String startWithRelease(int code) throws Exception {
		// Code 2 writes version=1.2 and code=2, which the dialog shows as 新版本1.2; code 1 is not
		// treated as newer.
		Files.write(new File(releases, "filemanager.properties").toPath(),
				("version=1." + code + "\ncode=" + code + "\ndesc=修正若干问题。\n").getBytes(StandardCharsets.UTF_8));
		String app = RuntimeEnvironment.getApplication().getPackageName();
		host.start(new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, FileManagerActivity.class.getName())));
		// Lets the background check finish and its dialog appear.
		return host.run("wait");
	}

	/** Confirms the dialog, lets the download finish and returns what was spoken meanwhile. */
	private List<String> confirm() {
		// Speech and starts are gathered after both the click and the wait, so none are lost
		// between the steps.
		host.run("center");
		List<String> spoken = new ArrayList<>(host.spoken());
		started.addAll(host.started());
		host.run("wait");
		spoken.addAll(host.spoken());
		started.addAll(host.started());
		return spoken;
	}

	@Test
	public void newerVersionIsAskedDownloadedCheckedAndInstalled() throws Exception {
		assertTrue(startWithRelease(2).contains("检测到新版本1.2"));
		assertTrue(host.top() instanceof DialogActivity);

		List<String> spoken = confirm();
		assertTrue(spoken.toString(), spoken.contains("下载成功,开始安装..."));
		assertTrue(spoken.stream().anyMatch(s -> s.startsWith("已下载百分之")));
		Intent install = started.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download is saved as 下载/文件管理 in storage.
		assertTrue(new File(host.storage, "下载/文件管理").isFile());
	}

	@Test
	public void fileThatFailsTheMd5CheckIsDeleted() throws Exception {
		startWithRelease(2);
		File apk = new File(releases, "filemanager.apk");
		byte[] changed = Files.readAllBytes(apk.toPath());
		// Flipping one bit of the last byte makes the downloaded file fail the MD5 check.
		changed[changed.length - 1] ^= 1;
		Files.write(apk.toPath(), changed);

		List<String> spoken = confirm();
		assertTrue(spoken.toString(), spoken.contains("下载失败，文件校验失败，请稍候再试！"));
		// Nothing is installed after a failed check.
		assertTrue(started.isEmpty());
		assertFalse(new File(host.storage, "下载/文件管理").exists());
	}

	@Test
	public void noNewerVersionAsksNothing() throws Exception {
		startWithRelease(1);
		assertTrue(host.top() instanceof FileManagerActivity);
	}

	@Test
	public void serverDownAsksNothingAndTheProgramRunsOn() throws Exception {
		server.stop();
		startWithRelease(2);
		assertTrue(host.top() instanceof FileManagerActivity);
		// The main screen still takes keys instead of closing.
		assertFalse(host.run("down").equals("[closed]"));
	}
}
