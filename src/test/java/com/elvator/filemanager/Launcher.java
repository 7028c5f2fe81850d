package com.elvator.filemanager;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Starts the program: runs {@link AppSession} under Robolectric through JUnit. The storage folder
 * comes from -Dapp.storage (default target/storage), the options from -Dapp.args and the
 * arguments (see AppSession); the commands come from stdin, one a line, until its end. It runs in
 * Maven's JVM (exec:java), so it ends with System.exit: Robolectric leaves a thread running.
 */
public final class Launcher {
	public static void main(String[] args) {
		// The screen text is Chinese; without UTF-8 it would follow the platform charset, and
		// autoflush sends each line at once to whoever reads stdout.
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		String options = System.getProperty("app.args", "") + " " + String.join(" ", args);
		// trim drops the space left when the property or the arguments are empty.
		System.setProperty("app.args", options.trim());
		Result result = JUnitCore.runClasses(AppSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit code 0 only when every test in AppSession passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
