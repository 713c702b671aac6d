/*
 * Checks the startup path from the splash screen through the permission request and the terms
 * screen to the main screen. The "isFirstIn" flag in the "first_in" preferences is the shared
 * state: accepting the terms writes false, after which a start goes straight to the main screen,
 * while rejecting or going back writes true. Each test drives its activities through Robolectric
 * controllers and walks the intents they start by hand. The first test relies on its own order,
 * because the permission grants and the flag carry over from one simulated start to the next. The
 * last test makes the permission request be denied twice, which first brings up the rationale
 * dialog and then the settings dialog.
 */
package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.StartProgram.answerPermissions;
import static com.dallatia.rxcam.StartProgram.idle;
import static com.dallatia.rxcam.StartProgram.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.StartProgram;
import com.dallatia.rxcam.customwidget.Intents;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the activities use; tests read it to see what the terms screen
	 * wrote and write it to set the starting state.
	 */
	private final SharedPreferences firstIn = app.getSharedPreferences("first_in", Context.MODE_PRIVATE);

	@After
	public void tearDown() {
		// Runs after every test, including failed ones, so the next test starts from the state
		// StartProgram's shutdown leaves.
		StartProgram.shutDown();
	}

	@Test
	public void theTermsShowOnEveryStartUntilAcceptedThenStartsGoToTheMainScreenEvenIfTheSplashIsLeft() {
		ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
		// The splash does not move on until its permission request is answered; here every request
		// is granted.
		answerPermissions(startup.get(), true);
		Intent next = waitForStart(startup.get());
		assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(startup.get().isFinishing());
		// Set by the time the splash finishes, so library setup happens on the way to the terms
		// screen.
		assertTrue(Intents.isInitLib);
		startup.pause().stop().destroy();

		// left unanswered; the permissions are held now: no request
		startup = Robolectric.buildActivity(StartupActivity.class).setup();
		// The terms screen still comes next because nothing has cleared the flag yet.
		next = waitForStart(startup.get());
		assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
		startup.pause().stop().destroy();

		// Built from the splash's own intent, so it receives whatever extras the splash put in.
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
		terms.findViewById(R.id.bt_accept_terms).performClick();
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
		assertTrue(terms.isFinishing());
		// The default of true means that reading false proves the accept button wrote the key.
		assertFalse(firstIn.getBoolean("isFirstIn", true));

		// the splash left (Home) and come back to within its 2.5 s
		startup = Robolectric.buildActivity(StartupActivity.class).setup();
		// Leaves and returns before the delayed start fires; the start to the main screen must
		// still happen after the round trip.
		startup.pause().stop().restart().resume();
		assertEquals(MainActivity.class.getName(), waitForStart(startup.get()).getComponent().getClassName());
		startup.pause().stop().destroy();
	}

	@Test
	public void rejectOrBackOnTheTermsFinishesAndKeepsThemForTheNextStart() {
		// Preset to false so that the later read of true can only come from the reject button
		// writing it.
		firstIn.edit().putBoolean("isFirstIn", false).commit();
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		terms.findViewById(R.id.bt_reject_terms).performClick();
		assertTrue(terms.isFinishing());
		assertNull(shadowOf(terms).getNextStartedActivity());
		assertTrue(firstIn.getBoolean("isFirstIn", false));

		// Reset again so the back press is proven to write the flag on its own.
		firstIn.edit().putBoolean("isFirstIn", false).commit();
		terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		terms.onBackPressed();
		assertTrue(terms.isFinishing());
		assertTrue(firstIn.getBoolean("isFirstIn", false));
	}

	@Test
	public void deniedPermissionsShowTheRationaleDialogThenTheSettingsDialog() {
		// Marking the rationale for all three permissions makes the first denial show the
		// one-button rationale dialog.
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.CAMERA };
		for (String permission : permissions) {
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		answerPermissions(startup, false);
		List<Button> buttons = shownButtons(ShadowDialog.getLatestDialog());
		assertEquals(1, buttons.size());
		assertEquals(app.getString(R.string.next_step), buttons.get(0).getText().toString());
		buttons.get(0).performClick();
		idle();

		for (String permission : permissions) {
			// With no rationale, the next denial brings up the dialog that offers to exit or to
			// open the settings.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
		}
		answerPermissions(startup, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Index 1 is the second visible text in depth-first order; buttons count too, since Button
		// is a TextView.
		assertEquals(app.getString(R.string.permission_denied), shownTexts(dialog).get(1));
		buttons = shownButtons(dialog);
		assertEquals(app.getString(R.string.exip_app), buttons.get(0).getText().toString());
		assertEquals(app.getString(R.string.go_to_setup), buttons.get(1).getText().toString());
		buttons.get(0).performClick();
		assertTrue(startup.isFinishing());
		// The exit path leaves the start flag cleared.
		assertFalse(Intents.isStartInit);
	}

	/**
	 * Buttons come in depth-first order over the dialog's decor view, so index 0 is the first one
	 * laid out.
	 */
	private static List<Button> shownButtons(Dialog dialog) {
		List<Button> buttons = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), Button.class, buttons);
		return buttons;
	}

	private static List<String> shownTexts(Dialog dialog) {
		List<TextView> views = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), TextView.class, views);
		List<String> texts = new ArrayList<>();
		for (TextView view : views) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// Skipping hidden subtrees keeps buttons the dialog does not show out of the count of one.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A matching view is not searched further, so views nested inside a match are not
		// collected.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
