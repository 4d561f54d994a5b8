/*
 * Drives the login screen and the home tab through the ScreenDriver helpers. It checks what a
 * sign-in passes on in the started intents, and what a later launch of MainActivity does with that
 * login. Each test signs in or types a login, then either starts MainActivity again or clicks home
 * buttons. It then reads the next started intent from the Robolectric shadow.
 */
package com.obredex.homecontrolv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends ScreenDriver {

	@Test
	public void signInSavesTheLoginSoTheNextStartSkipsTheForm() {
		// The tests treat "admin" with "1234" as the valid pair, and the home tab's intent also
		// carries the second box's port, here "MQTT2".
		MainTab home = signIn("admin", "1234");
		assertEquals("admin", home.getIntent().getStringExtra("UserName"));
		assertEquals("MQTT2", home.getIntent().getStringExtra("UserBox2Port"));

		// A fresh MainActivity with an empty intent must finish at once and forward to MainTab,
		// which shows the first sign-in was kept; the forwarded extras match that login (port
		// "10001", cloud ID "CB0001").
		MainActivity again = start(MainActivity.class, new Intent());
		assertTrue(again.isFinishing());
		Intent reopened = shadowOf(again).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), reopened.getComponent().getClassName());
		assertEquals("10001", reopened.getStringExtra("UserBoxPort"));
		assertEquals("CB0001", reopened.getStringExtra("CloudIDControl"));
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndSavesNothing() {
		// With the reversed password "4321", the dialog shows the server's error text and no
		// activity is started.
		MainActivity main = typeLogin("admin", "4321");
		assertEquals("Username or Password incorrect", dialogMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
		// A later plain start still shows the user field, so the failed attempt left nothing that
		// would skip the form.
		assertNotNull(start(MainActivity.class, new Intent()).findViewById(R.id.editTextUser));
	}

	@Test
	public void exitMeFinishesWithoutOpeningHome() {
		signIn("admin", "1234");
		// Even after a successful sign-in, the "Exit me" extra makes MainActivity finish without
		// forwarding to MainTab.
		MainActivity exit = start(MainActivity.class, new Intent().putExtra("Exit me", true));
		assertTrue(exit.isFinishing());
		assertNull(shadowOf(exit).getNextStartedActivity());
	}

	@Test
	public void homeOpensEveryScreenWithItsValuesAndListsSwitchesAndGuests() {
		MainTab home = signIn("admin", "1234");
		// Each click's intent is read right after the click, because getNextStartedActivity takes
		// the started intents off in order.
		click(home, R.id.buttonSwitch);
		Intent tcp = shadowOf(home).getNextStartedActivity();
		assertEquals("localhost", tcp.getStringExtra("sendIptext"));
		assertEquals("10001", tcp.getStringExtra("sendPort"));
		click(home, R.id.buttonEnergy);
		assertEquals("NO", shadowOf(home).getNextStartedActivity().getStringExtra("CloudStatusControl"));
		click(home, R.id.buttonAccount);
		Intent account = shadowOf(home).getNextStartedActivity();
		assertEquals("1", account.getStringExtra("IDSave"));
		assertEquals("CB0001", account.getStringExtra("UserCloudID"));

		// Position 2 of the switch list is the second box's "Fan", so its edit screen gets that
		// box's port "MQTT2"; position 1 of the guest list is guest ID "3".
		EditSwitch box2 = openItem(home, R.id.listSwitch, 2, EditSwitch.class);
		assertEquals("Fan", text(box2, R.id.editTextSWname));
		assertEquals("MQTT2", box2.getIntent().getStringExtra("Switch_Port"));
		EditGuest guest = openItem(home, R.id.listGuest, 1, EditGuest.class);
		assertEquals("guest3", text(guest, R.id.TxtGuestName));
		assertEquals("g333", text(guest, R.id.editTxtGuestPassword));
		assertEquals("3", guest.getIntent().getStringExtra("fwGuestID"));
	}
}
