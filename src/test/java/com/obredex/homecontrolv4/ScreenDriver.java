/*
 * Base for the screen tests. It runs activities under Robolectric and follows navigation as a user
 * would, by clicking and then starting whatever screen was launched. Each test begins from freshly
 * started stubs, and server reads go straight to the HomeServer stub's records.
 */
package com.obredex.homecontrolv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AppStart;
import stubs.HomeBox;
import stubs.HomeServer;

/** Drives the screens as a user does, against the server replacement, the boxes and mosquitto. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenDriver {
	/**
	 * The first stub box, taken from AppStart before each test.
	 */
	HomeBox box;

	@Before
	public void startStubs() throws Exception {
		AppStart.startStubs();
		box = AppStart.box;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() drives the activity from creation to resume, so onCreate and its network calls
		// have run on return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that was started last, which must be of the given type, opened from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent of the last start; if no screen was started, it is null and the next
		// line fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when navigation went to a different screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	static MainActivity typeLogin(String user, String password) {
		// With no saved login the form is shown; with one, MainActivity has already moved on.
		MainActivity main = start(MainActivity.class, new Intent());
		type(main, R.id.editTextUser, user);
		type(main, R.id.editTextPassword, password);
		click(main, R.id.buttonLogin);
		return main;
	}

	static MainTab signIn(String user, String password) {
		// Login succeeds only if MainActivity then started MainTab.
		return next(typeLogin(user, password), MainTab.class);
	}

	static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		click(from, button);
		return next(from, type);
	}

	static <T extends Activity> T openItem(Activity from, int list, int position, Class<T> type) {
		// Clicks the row at this position as the list's item listener sees it.
		shadowOf((ListView) from.findViewById(list)).performItemClick(position);
		return next(from, type);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the tasks the click posted to the main looper before returning.
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static AlertDialog dialog() {
		// Null when no dialog has been shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so that work triggered by the button completes first.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to two seconds for what a box or the server does on its own thread. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms, up to 200 times, which is about two seconds. The final check after
		// the loop fails the test if the condition never became true.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	static String server(String table, String key, String field) {
		// Null when the table has no record for the key.
		return HomeServer.get(table, key) == null ? null : HomeServer.get(table, key).get(field);
	}
}
