/*
 * Tests the remote screens. Only buttons with stored codes appear, and a tap sends the code to the
 * box over TCP or MQTT depending on the account. Learning reads a code from the box and saves it
 * in a chosen slot, and logout clears the saved login.
 */
package com.obredex.homecontrolv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.AppStart;
import stubs.HomeServer;

public class RemoteTest extends ScreenDriver {
	/**
	 * The toast shown after a code is sent.
	 */
	static final String SENT = "ข้อมูลคำสั่งรีโมทส่งสำเร็จ";

	@Test
	public void showsOnlyStoredCodesAndSendsThemToTheBoxOverTcp() throws Exception {
		AddRemote remote = open(signIn("admin", "1234"), R.id.buttonRemote, AddRemote.class);
		assertEquals("admin", text(remote, R.id.textViewIRUser));
		assertTrue(shown(remote, R.id.btnAirOn));
		assertTrue(shown(remote, R.id.btnTVPower));
		assertTrue(shown(remote, R.id.textViewPower));
		// Slots with no stored code are hidden.
		assertFalse(shown(remote, R.id.btnAirOff));
		assertFalse(shown(remote, R.id.btnTVmute));

		click(remote, R.id.btnTVPower);
		// The last code the box received must be the TV power code.
		assertEquals("IR,9000,4500,560,560", box.sentIR.get(box.sentIR.size() - 1));
		assertEquals(SENT, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendsOverMqttForAnMqttAccount() {
		// The meter account sends through MQTT, so its meter box receives the code.
		AddRemote remote = open(signIn("meter", "m555"), R.id.buttonRemote, AddRemote.class);
		assertFalse(shown(remote, R.id.btnAirOn));
		click(remote, R.id.btnAirOff);
		assertEquals("IR,3400,1700,430,1290", AppStart.meterBox.sentIR.get(AppStart.meterBox.sentIR.size() - 1));
		assertEquals(SENT, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutDeletesTheSavedLogin() {
		AddRemote remote = open(signIn("admin", "1234"), R.id.buttonRemote, AddRemote.class);
		MainActivity exit = open(remote, R.id.textViewLogout, MainActivity.class);
		// Logout opens MainActivity, which finishes at once; a fresh start then shows the login
		// form.
		assertTrue(exit.isFinishing());
		assertNotNull(start(MainActivity.class, new Intent()).findViewById(R.id.editTextUser));
	}

	@Test
	public void learnsTheBoxsSignalAndSavesItInTheChosenSlot() {
		box.receiveIR("100,200,300");
		AddRemote remote = open(signIn("admin", "1234"), R.id.buttonRemote, AddRemote.class);
		RemoteSignalSave learn = open(remote, R.id.btnRemAdd, RemoteSignalSave.class);
		assertEquals("IR,100,200,300", text(learn, R.id.textViewSignal));
		((Spinner) learn.findViewById(R.id.spinnerRemoteBtn)).setSelection(10);
		// Saving goes back through MainActivity, which finishes and opens MainTab from the saved
		// login.
		MainActivity back = open(learn, R.id.SignalSaveBtn, MainActivity.class);
		assertEquals("IR,100,200,300", HomeServer.get("user", "admin").get("TVMute"));
		assertTrue(back.isFinishing());

		AddRemote reloaded = open(next(back, MainTab.class), R.id.buttonRemote, AddRemote.class);
		// The reloaded remote screen now shows the mute button.
		assertTrue(shown(reloaded, R.id.btnTVmute));
	}

	@Test
	public void learningWithNoSignalOnTheBoxAlerts() {
		// With no code waiting on the box, learning shows a placeholder and an alert.
		box.lastIR = null;
		AddRemote remote = open(signIn("admin", "1234"), R.id.buttonRemote, AddRemote.class);
		RemoteSignalSave learn = open(remote, R.id.btnRemAdd, RemoteSignalSave.class);
		assertEquals("No IR Code!!!", text(learn, R.id.textViewSignal));
		assertEquals("กรุณากดปุ่มรีโมทให้กับ Home Control Box", dialogMessage());
	}

	@Test
	public void learningWithTheBoxOffAlertsAsWithNoSignal() {
		// Changes the stored box port on the server before sign-in, so the saved login carries it;
		// learning then gives the same alert as with no signal.
		HomeServer.get("user", "admin").put("BoxPort", "10009");
		AddRemote remote = open(signIn("admin", "1234"), R.id.buttonRemote, AddRemote.class);
		open(remote, R.id.btnRemAdd, RemoteSignalSave.class);
		assertEquals("กรุณากดปุ่มรีโมทให้กับ Home Control Box", dialogMessage());
	}

	@Test
	public void otherRemoteSendsTheStoredIrOtherCodes() {
		AddRemote remote = open(signIn("admin", "1234"), R.id.buttonRemote, AddRemote.class);
		OtherRemote other = open(remote, R.id.imageOtherRemote, OtherRemote.class);
		// Other-remote slot 1 has no code and stays hidden.
		assertFalse(shown(other, R.id.buttonREM1));
		assertTrue(shown(other, R.id.buttonREM2));
		assertTrue(shown(other, R.id.textViewREM2));
		click(other, R.id.buttonREM2);
		assertEquals("IR,4500,4500,560,1690", box.sentIR.get(box.sentIR.size() - 1));
		assertEquals(SENT, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRemoteForAUserTheServerNoLongerHasShowsItsErrorAndNoButtons() {
		MainTab home = signIn("meter", "m555");
		// Deletes the meter user on the server after sign-in; the remote screen then reports the
		// server's error and shows no buttons.
		MainActivity.getHttpPost("http://hub.example/homecontrol/DeleteGuestUser.php",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("sUser", "meter")));
		AddRemote remote = open(home, R.id.buttonRemote, AddRemote.class);
		assertEquals("Unknown user meter", dialogMessage());
		assertFalse(shown(remote, R.id.btnAirOff));
	}
}
