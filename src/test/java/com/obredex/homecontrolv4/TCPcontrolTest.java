package com.obredex.homecontrolv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TCPcontrolTest extends ScreenDriver {

	/**
	 * Returns the drawable resource the button's background was created from, so the assertions
	 * read ggreenbutton as on and gredbutton as off.
	 */
	static int colour(TCPcontrol screen, int id) {
		return shadowOf(((Button) screen.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsTheBoxStatesAndTogglesSwitchesOnTheBox() throws Exception {
		// Only switch 2 starts on, so after opening, REM2 should be green and REM1 red.
		for (int n = 1; n <= 6; n++) box.switches[n] = n == 2;
		TCPcontrol tcp = open(signIn("admin", "1234"), R.id.buttonSwitch, TCPcontrol.class);
		assertEquals("localhost", text(tcp, R.id.textIPView));
		assertEquals(R.drawable.gredbutton, colour(tcp, R.id.buttonREM1));
		assertEquals(R.drawable.ggreenbutton, colour(tcp, R.id.buttonREM2));
		assertEquals("อัพเดทสถานะสวิตช์ล่าสุดแล้ว", ShadowToast.getTextOfLatestToast());

		click(tcp, R.id.buttonREM1);
		// await polls until the box has applied the command it received.
		await(() -> box.switches[1]);
		assertEquals(R.drawable.ggreenbutton, colour(tcp, R.id.buttonREM1));
		// A second press on REM1 turns it off again, so a button toggles from its current state
		// rather than always sending on.
		click(tcp, R.id.buttonREM1);
		await(() -> !box.switches[1]);
		click(tcp, R.id.buttonREM2);
		await(() -> !box.switches[2]);
		click(tcp, R.id.buttonREM6);
		await(() -> box.switches[6]);

		// Switch 4 is set on the box behind the screen's back. Only the refresh through
		// imageOtherRemote makes REM4 green, and it shows REM2 red after the earlier toggle.
		box.switches[4] = true;
		click(tcp, R.id.imageOtherRemote);
		assertEquals(R.drawable.ggreenbutton, colour(tcp, R.id.buttonREM4));
		assertEquals(R.drawable.gredbutton, colour(tcp, R.id.buttonREM2));
	}

	@Test
	public void withNoNetworkAPressShowsAnAlertAndSendsNothing() throws Exception {
		box.switches[3] = false;
		TCPcontrol tcp = open(signIn("admin", "1234"), R.id.buttonSwitch, TCPcontrol.class);
		// Clearing the active network makes the app see no connection before the press.
		shadowOf((ConnectivityManager) tcp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(tcp, R.id.buttonREM3);
		assertEquals("กรุณาเชื่อมต่อ Internet.", dialogMessage());
		// Waits briefly so any send would have time to reach the box before the test asserts that
		// switch 3 stayed off.
		Thread.sleep(100);
		assertFalse(box.switches[3]);
	}
}
