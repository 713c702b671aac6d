package com.dallatia.rxcam;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.activity.StartupActivity;
import com.dallatia.rxcam.activity.TermsActivity;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.MenuItemLinearLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The program's start as a user goes through it: the launcher activity, the permission request
 * answered "allow", the splash, the terms (first start) accepted, then the main screen, printed and
 * saved as target/screen.png. Run by Launcher; its name matches none of surefire's test patterns.
 * The static steps are shared with the screens' tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

	/** Names a side menu row (its text) to open after the start. */
	public static final String SCREEN_PROPERTY = "rxcam.screen";

	/** Extras of the system's permission screen (PackageManager's request and result). */
	private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

	@Test
	public void start() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		System.out.println("Startup: " + shownTexts(startup));
		answerPermissions(startup, true);
		Intent next = waitForStart(startup);
		if (next.getComponent().getClassName().equals(TermsActivity.class.getName())) {
			TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
			System.out.println("Terms (first start): " + shownTexts(terms));
			terms.findViewById(R.id.bt_accept_terms).performClick();
			next = waitForStart(terms);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		String screen = System.getProperty(SCREEN_PROPERTY);
		if (screen != null) {
			View row = menuRow(main, screen);
			assertNotNull("no side menu row " + screen, row);
			row.performClick();
			idle();
		}
		System.out.println("Main screen, fragment "
				+ main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getClass().getSimpleName());
		System.out.println("Shown: " + shownTexts(main));
		List<String> rows = new ArrayList<>();
		for (View row : menuRows(main.getWindow().getDecorView())) {
			rows.add(((TextView) row.findViewById(R.id.text)).getText().toString());
		}
		System.out.println("Side menu: " + rows);
		savePng(main, "target/screen.png");
		// the head's home button opens the side menu
		main.findViewById(R.id.undo).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		savePng(main, "target/menu.png");
		System.out.println("Saved target/screen.png and, with the side menu open, target/menu.png");
	}

	/**
	 * Starts the program as a user who has accepted the terms before and allows the permissions,
	 * up to the main screen.
	 */
	public static ActivityController<MainActivity> startMain() {
		RuntimeEnvironment.getApplication().getSharedPreferences("first_in", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
		answerPermissions(startup.get(), true);
		Intent next = waitForStart(startup.get());
		startup.pause().stop().destroy();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		idle();
		return main;
	}

	/** Ends what a start set up in the process: the flags, the database, the stand-ins' sessions. */
	public static void shutDown() {
		Intents.isInitLib = false;
		Intents.isStartInit = false;
		Intents.isDeInitLib = false;
		SimTestSupport.tearDown();
		DBhelper.getInstance(RuntimeEnvironment.getApplication()).destroy();
		PlayVideoViewerManager.mLiveVideoViewerManager = null; // it holds the database just closed
		forgetFileProviderRoots();
	}

	/**
	 * FileProvider keeps the folders of the first test that shares a file for the whole JVM, and
	 * each test has folders of its own: forget them, as a new process would.
	 */
	public static void forgetFileProviderRoots() {
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Answers the activity's pending permission request the way Android does, as a user who allows
	 * or denies them all: the result of the system's permission screen goes back to the activity.
	 */
	public static void answerPermissions(Activity activity, boolean allow) {
		Intent request = shadowOf(activity).getNextStartedActivity();
		String[] permissions = request.getStringArrayExtra(PERMISSION_NAMES);
		int[] results = new int[permissions.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) {
			shadowOf(activity.getApplication()).grantPermissions(permissions);
		}
		Intent result = new Intent().putExtra(PERMISSION_NAMES, permissions).putExtra(PERMISSION_RESULTS, results);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		idle();
	}

	/** Waits (real time: the splash runs on a java.util.Timer) for the activity to start another one. */
	public static Intent waitForStart(Activity activity) {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull("nothing started", next);
		return next;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The side menu row whose text is name (ignoring case). */
	public static View menuRow(Activity activity, String name) {
		for (View row : menuRows(activity.getWindow().getDecorView())) {
			if (((TextView) row.findViewById(R.id.text)).getText().toString().equalsIgnoreCase(name)) {
				return row;
			}
		}
		return null;
	}

	private static List<View> menuRows(View view) {
		List<View> rows = new ArrayList<>();
		if (view instanceof MenuItemLinearLayout) {
			rows.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rows.addAll(menuRows(((ViewGroup) view).getChildAt(i)));
			}
		}
		return rows;
	}

	/** The texts of the TextViews the user can see, in layout order. */
	public static List<String> shownTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static void savePng(Activity activity, String path) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
