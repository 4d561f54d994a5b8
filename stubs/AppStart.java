/*
 * Starts the app under Robolectric (its host here) from MainActivity, with the server replacement and the
 * boxes of stubs/: signs in as -Duser / -Dpassword (the seed's admin by default) and prints each screen.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obredex.homecontrolv4.MainActivity;
import com.obredex.homecontrolv4.MainTab;
import com.obredex.homecontrolv4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	public static HomeBox box, box2, meterBox;

	/** Starts the server replacement (its state loaded anew) and, once, the boxes of the seed's accounts. */
	public static synchronized void startStubs() throws Exception {
		HomeServer.start();
		if (box != null) return;
		box = new HomeBox("admin/F1DC132D34B6AAF", 10001);
		box2 = new HomeBox("admin2/F1DC132D34B6AAF", 0);
		meterBox = new HomeBox("meter/F1DC132D34B6AAF", 0);
	}

	@Test
	public void start() throws Exception {
		startStubs();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.editTextUser)).setText(System.getProperty("user", "admin"));
		((EditText) main.findViewById(R.id.editTextPassword)).setText(System.getProperty("password", "1234"));
		main.findViewById(R.id.buttonLogin).performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		if (next == null) {
			print(main);
			System.out.println("  " + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			return;
		}
		print(Robolectric.buildActivity(MainTab.class, next).setup().get());
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("  - " + list.getAdapter().getItem(i));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
