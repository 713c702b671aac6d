package com.dallatia.rxcam;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program from the command line under Robolectric, its host here:
 * {@code mvn -q test-compile exec:java}, or {@code mvn -q test-compile exec:java -Dexec.args=Help} to
 * open a side menu screen by its row's name afterwards. Runs StartProgram and exits (Robolectric's
 * main thread would keep the JVM alive).
 */
public class Launcher {

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty(StartProgram.SCREEN_PROPERTY, String.join(" ", args));
		}
		Result result = JUnitCore.runClasses(StartProgram.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
