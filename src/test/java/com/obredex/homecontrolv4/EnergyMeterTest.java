/*
 * Tests the energy meter screen. It shows the four comma-separated values a meter box reports and
 * rereads them on refresh. It shows error toasts when a box does not answer or the broker cannot
 * be reached.
 */
package com.obredex.homecontrolv4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.AppStart;

public class EnergyMeterTest extends ScreenDriver {

	@Test
	public void showsTheBoxsMeterValuesAndRefreshes() {
		// Volts, amps, watts and energy, in the order the four labels show them.
		AppStart.meterBox.meter = "231.0,2.00,462.0,15.72";
		AddEnergyMeter meter = open(signIn("meter", "m555"), R.id.buttonEnergy, AddEnergyMeter.class);
		assertEquals("231.0", text(meter, R.id.textViewVolt));
		assertEquals("2.00", text(meter, R.id.textViewAmp));
		assertEquals("462.0", text(meter, R.id.textViewWatt));
		assertEquals("15.72", text(meter, R.id.textViewEnergy));

		AppStart.meterBox.meter = "229.5,0.50,114.8,15.80";
		click(meter, R.id.btnReadEmeter);
		assertEquals("229.5", text(meter, R.id.textViewVolt));
		assertEquals("15.80", text(meter, R.id.textViewEnergy));
	}

	@Test
	public void withNoReplyFromABoxItShowsItsErrorToast() {
		// guest3's box gives no reply, so the toast appears and the labels stay empty.
		AddEnergyMeter meter = open(signIn("guest3", "g333"), R.id.buttonEnergy, AddEnergyMeter.class);
		assertEquals("ไม่สามารถอ่านข้อมูลจากระบบได้", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(meter, R.id.textViewVolt));
	}

	@Test
	public void withNoBrokerItSaysItCannotSignInToMqtt() {
		// MQTTServer is static and shared by all tests, so it is restored in the finally block.
		String broker = AddEnergyMeter.MQTTServer;
		AddEnergyMeter.MQTTServer = "nowhere.example";
		try {
			MainTab home = signIn("meter", "m555");
			// The meter account uses MQTT, so sign-in itself tries the broker and shows the toast.
			assertEquals("ไม่สามารถเข้าระบบ MQTT Server", ShadowToast.getTextOfLatestToast());
			open(home, R.id.buttonEnergy, AddEnergyMeter.class);
			assertEquals("ไม่สามารถเข้าระบบ MQTT Server", ShadowToast.getTextOfLatestToast());
		} finally {
			AddEnergyMeter.MQTTServer = broker;
		}
	}
}
