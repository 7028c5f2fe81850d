package com.elvator.filemanager;

import android.content.ComponentName;
import android.content.Intent;

import com.elvator.stubs.UpdateServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Not a test: the app session that {@link Launcher} runs (surefire leaves it out). Options in
 * -Dapp.args: --activity CLASS (the full class name; default FileManagerActivity),
 * --action ACTION, --type MIME, --extra KEY=VALUE, --extra-int KEY=NUMBER, --app SPEC (another
 * installed app, see AppHost.installApp), --no-reader (the screen reader is not installed),
 * --dmoption (the privileged file service is installed), --releases DIR (the folder of release files
 * that the update server stand-in serves; default target/releases).
 */
@RunWith(RobolectricTestRunner.class)
public class AppSession {
	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("app.args", "").trim().split("\\s+");
		boolean withReader = true;
		String releases = "target/releases";
		for (int i = 0; i < args.length; i++) {
			withReader &= !args[i].equals("--no-reader");
			releases = args[i].equals("--releases") && i + 1 < args.length ? args[i + 1] : releases;
		}
		// Before the host, so that the server's thread is not taken for the app's background work.
		UpdateServerStandIn.start(new File(releases));
		AppHost host = new AppHost(new File(System.getProperty("app.storage", "target/storage")), withReader);
		if (Arrays.asList(args).contains("--dmoption")) {
			host.installDmOption();
		}
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(pkg, pkg + ".FileManagerActivity"));
		for (int i = 0; i + 1 < args.length; i++) {
			String value = args[i + 1];
			switch (args[i]) {
			case "--activity":
				intent.setComponent(new ComponentName(pkg, value));
				break;
			case "--action":
				intent.setAction(value);
				break;
			case "--type":
				intent.setType(value);
				break;
			case "--extra":
				intent.putExtra(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
				break;
			case "--extra-int":
				intent.putExtra(value.substring(0, value.indexOf('=')), Integer.parseInt(value.substring(value.indexOf('=') + 1)));
				break;
			case "--app":
				host.installApp(value);
				break;
			default:
				continue;
			}
			i++;
		}
		System.out.println("storage: " + host.storage);
		System.out.println(host.start(intent));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			System.out.println(host.run(line));
		}
	}
}
