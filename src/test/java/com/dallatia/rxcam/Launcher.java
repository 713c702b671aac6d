package com.dallatia.rxcam;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program from the command line under Robolectric, its host here:
 * {@code mvn -q test-compile exec:java}, or {@code mvn -q test-compile exec:java -Dexec.args=Help} to
 * open a side menu screen by its row's name afterwards. Runs StartProgram and exits (Robolectric's
 * main thread would keep the JVM alive). {@code -Dexec.args=--tablet} (then optionally a menu entry, e.g.
 * {@code "-Dexec.args=--tablet Playback"}) starts the tablet part instead: StartTablet.
 */
public class Launcher {

	public static void main(String[] args) {
		boolean tablet = args.length > 0 && args[0].equals("--tablet");
		if (args.length > (tablet ? 1 : 0)) {
			System.setProperty(StartProgram.SCREEN_PROPERTY,
					String.join(" ", java.util.Arrays.copyOfRange(args, tablet ? 1 : 0, args.length)));
		}
		Result result = JUnitCore.runClasses(tablet ? StartTablet.class : StartProgram.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
