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
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Not a test: the app session that {@link Launcher} runs (surefire leaves it out). Options in
 * -Dapp.args: --activity CLASS (the full class name; default FileManagerActivity),
 * --action ACTION, --type MIME, --extra KEY=VALUE, --extra-int KEY=NUMBER, --app SPEC (another
 * installed app, see AppHost.installApp), --no-reader (the screen reader is not installed),
 * --dmoption (the privileged file service is installed), --releases DIR (the folder of release files
 * that the update server stand-in serves; default target/releases), --data DIR (the app's own data, its
 * files and shared preferences, kept there between starts as a phone keeps them; default target/appdata).
 */
@RunWith(RobolectricTestRunner.class)
public class AppSession {
	@Test
	public void run() throws Exception {
		// With app.args unset or blank the split gives one empty string, which matches no option,
		// so the defaults hold.
		String[] args = System.getProperty("app.args", "").trim().split("\\s+");
		boolean withReader = true;
		String releases = "target/releases";
		String data = "target/appdata";
		for (int i = 0; i < args.length; i++) {
			// Once --no-reader is seen the flag stays false for the rest of the loop.
			withReader &= !args[i].equals("--no-reader");
			// The last --releases wins; a --releases with no word after it is ignored.
			releases = args[i].equals("--releases") && i + 1 < args.length ? args[i + 1] : releases;
			data = args[i].equals("--data") && i + 1 < args.length ? args[i + 1] : data;
		}
		// The app's data folder is Robolectric's new temporary folder of this run: it gets what the last start kept.
		File appData = RuntimeEnvironment.getApplication().getDataDir();
		// Runs before the app starts, so it reads the files and preferences the last session kept.
		for (String kept : KEPT) {
			copy(new File(data, kept), new File(appData, kept));
		}
		// Before the host, so that the server's thread is not taken for the app's background work.
		UpdateServerStandIn.start(new File(releases));
		AppHost host = new AppHost(new File(System.getProperty("app.storage", "target/storage")), withReader);
		if (Arrays.asList(args).contains("--dmoption")) {
			host.installDmOption();
		}
		// The copy back sits in finally, so what the app wrote is kept even when the session
		// throws.
		try {
			session(host, args);
		} finally {
			for (String kept : KEPT) {
				copy(new File(appData, kept), new File(data, kept));
			}
		}
	}

	/** The parts of the app's data folder that the app writes: PersistentMap's config.data and the shared preferences. */
	private static final String[] KEPT = {"files", "shared_prefs"};

	/** Replaces the folder {@code to} with a copy of {@code from} (nothing when from is missing). */
	private static void copy(File from, File to) throws IOException {
		if (to.exists()) {
			try (Stream<Path> paths = Files.walk(to.toPath())) {
				// Reverse order deletes each folder's contents before the folder itself, since a
				// folder that still holds entries cannot be deleted.
				for (Path path : paths.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) {
					Files.delete(path);
				}
			}
		}
		if (from.exists()) {
			to.getParentFile().mkdirs();
			// The walk yields a folder before anything inside it, so each parent exists before its
			// children are copied into it.
			try (Stream<Path> paths = Files.walk(from.toPath())) {
				for (Path path : paths.toArray(Path[]::new)) {
					Files.copy(path, to.toPath().resolve(from.toPath().relativize(path).toString()));
				}
			}
		}
	}

	private void session(AppHost host, String[] args) throws IOException {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(pkg, pkg + ".FileManagerActivity"));
		// A final option with no value after it is not read; an option that takes no value falls
		// to default and does not skip the next word.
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
				// The key ends at the first '=', so "--extra k=a=b" puts "a=b" under k; a value
				// without '=' throws.
				intent.putExtra(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
				break;
			case "--extra-int":
				// The part after '=' must parse as an int, or NumberFormatException ends the
				// session.
				intent.putExtra(value.substring(0, value.indexOf('=')), Integer.parseInt(value.substring(value.indexOf('=') + 1)));
				break;
			case "--app":
				host.installApp(value);
				break;
			default:
				continue;
			}
			// Skips the value that the matched option has used.
			i++;
		}
		System.out.println("storage: " + host.storage);
		System.out.println(host.start(intent));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			// Blank lines and lines starting with # are neither echoed nor sent to the host.
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			System.out.println(host.run(line));
		}
	}
}
