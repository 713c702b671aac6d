package com.dallatia.rxcam;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalronex.client.hd.activity.MainFragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The tablet part's start as a user goes through it: MainFragmentActivity on a large landscape
 * screen, its permission request answered "allow", then the screen it shows, printed and saved as
 * target/tablet.png. Run by Launcher (--tablet); its name matches none of surefire's test patterns.
 * The static steps are shared with the tablet screens' tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class StartTablet {

	@Test
	public void start() throws IOException {
		MainFragmentActivity host = startHost().get();
		String screen = System.getProperty(StartProgram.SCREEN_PROPERTY);
		if (screen != null) {
			View entry = menuEntry(host, screen);
			assertNotNull("no menu entry " + screen, entry);
			entry.performClick();
			StartProgram.idle();
		}
		Object shown = host.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
		System.out.println("Tablet, screen " + (shown == null ? screen : shown.getClass().getSimpleName()));
		System.out.println("Shown: " + StartProgram.shownTexts(host));
		StartProgram.savePng(host, "target/tablet.png");
		System.out.println("Saved target/tablet.png");
	}

	/** Starts the tablet host as a user who allows the permissions, up to its first screen. */
	public static ActivityController<MainFragmentActivity> startHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainFragmentActivity> host = Robolectric.buildActivity(MainFragmentActivity.class)
				.setup();
		StartProgram.answerPermissions(host.get(), true);
		return host;
	}

	/** The host's menu entry whose text is name (ignoring case). */
	public static View menuEntry(Activity host, String name) {
		for (TextView entry : texts((ViewGroup) host.findViewById(R.id.menu_layout), new ArrayList<TextView>())) {
			if (entry.getText().toString().equalsIgnoreCase(name)) {
				return entry;
			}
		}
		return null;
	}

	private static List<TextView> texts(ViewGroup group, List<TextView> found) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				found.add((TextView) child);
			} else if (child instanceof ViewGroup) {
				texts((ViewGroup) child, found);
			}
		}
		return found;
	}
}
