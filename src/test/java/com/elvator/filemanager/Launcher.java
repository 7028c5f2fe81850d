package com.elvator.filemanager;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program: runs {@link AppSession} under Robolectric through JUnit. The storage folder
 * comes from -Dapp.storage (default target/storage), the options from -Dapp.args and the
 * arguments (see AppSession); the commands come from stdin, one a line, until its end.
 */
public final class Launcher {
	public static void main(String[] args) {
		String options = System.getProperty("app.args", "") + " " + String.join(" ", args);
		System.setProperty("app.args", options.trim());
		Result result = JUnitCore.runClasses(AppSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
