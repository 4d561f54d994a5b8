/*
 * Tests the switch edit screen against the stub boxes and server: renaming and mode changes, the
 * timer dialog, learning a wireless code, deleting, and a second-box switch driven over MQTT.
 * Server records are keyed by user, box number and switch number, so "admin/1/2" is the admin's
 * switch 2 on box 1.
 */
package com.obredex.homecontrolv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.AppStart;

public class EditSwitchTest extends ScreenDriver {

	/**
	 * Sets a time picker inside the latest dialog.
	 */
	static void setTime(int picker, int hour, int minute) {
		TimePicker time = (TimePicker) dialog().findViewById(picker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
	}

	@Test
	public void renamesAndSetsTheModeThenReturnsHome() {
		// Row 1 is switch 2, shown with its toggle off.
		EditSwitch sw = openItem(signIn("admin", "1234"), R.id.listSwitch, 1, EditSwitch.class);
		assertEquals("2", text(sw, R.id.textViewSWNo));
		assertFalse(((Switch) sw.findViewById(R.id.ToggleSwitch)).isChecked());
		type(sw, R.id.editTextSWname, "Garden");
		((Switch) sw.findViewById(R.id.ToggleSwitch)).setChecked(true);
		((Switch) sw.findViewById(R.id.switchWireless)).setChecked(true);
		MainTab home = open(sw, R.id.buttonNewSWupdate, MainTab.class);
		// The new name and toggle mode must reach both the switch record and the cloud record for
		// the account's cloud ID.
		assertEquals("Garden", server("switch", "admin/1/2", "Name"));
		assertEquals("WK", server("switch", "admin/1/2", "Toggle"));
		assertEquals("WK", server("cloud", "CB0001/2", "Toggle"));
		// The home list is rebuilt on return, with the title in the "SW", number, name form.
		assertEquals("SW2 Garden", ((ListView) home.findViewById(R.id.listSwitch)).getAdapter().getItem(1));
	}

	@Test
	public void theTimerDialogSetsTheTimerOnTheBoxAndTheServer() throws Exception {
		EditSwitch sw = openItem(signIn("admin", "1234"), R.id.listSwitch, 0, EditSwitch.class);
		// The day labels follow the stored days: Monday on, Saturday off.
		assertTrue(shown(sw, R.id.textViewMON));
		assertFalse(shown(sw, R.id.textViewSAT));
		click(sw, R.id.buttonTimer);
		setTime(R.id.timePickerON, 7, 15);
		setTime(R.id.timePickerOFF, 21, 45);
		// The clicks flip the days, so Saturday turns on and Monday turns off.
		dialog().findViewById(R.id.checkBoxSAT).performClick();
		dialog().findViewById(R.id.checkBoxMON).performClick();
		confirm();

		// The box is written on another thread, so the test polls for the full command it should
		// receive in timer slot 1.
		await(() -> "$XPORTSETSW1:ON:7:15:OFF:21:45:1:1:0:1:1:1:1:1:1:".equals(box.timers.get(1)));
		// The box must also have had its clock set.
		assertNotNull(box.clock);
		assertEquals("7", text(sw, R.id.textHourON));
		assertEquals("15", server("status", "admin/1/1", "MinON"));
		assertEquals("21", server("status", "admin/1/1", "HourOFF"));
		assertEquals("ON", server("status", "admin/1/1", "SAT"));
		assertEquals("OFF", server("status", "admin/1/1", "MON"));
	}

	@Test
	public void learnsTheWirelessCodeOrSaysTheBoxHadNone() {
		box.receiveIR("560,1690,560");
		EditSwitch sw = openItem(signIn("admin", "1234"), R.id.listSwitch, 0, EditSwitch.class);
		click(sw, R.id.imageButtonREM);
		assertEquals("IR,560,1690,560", box.wireless.get(1));
		assertTrue(ShadowToast.showedToast("ข้อมูลรีโมทบันทึกแล้ว !!!"));
		box.lastIR = null;
		click(sw, R.id.imageButtonREM);
		assertTrue(ShadowToast.showedToast("บันทึกข้อมูล รีโมท ไม่สำเร็จ !!!"));
	}

	@Test
	public void aSwitchWithNoSavedDaysOpensWithEveryDayOff() {
		MainTab home = signIn("admin", "1234");
		// Removes switch 2's stored status directly on the server before the screen opens.
		MainActivity.getHttpPost("http://homeserver.example/homecontrol/DeleteSwitchStatus.php", Arrays.<NameValuePair>asList(
				new BasicNameValuePair("sUser", "admin"), new BasicNameValuePair("sSWCommandNumber", "2")));
		EditSwitch sw = openItem(home, R.id.listSwitch, 1, EditSwitch.class);
		click(sw, R.id.buttonTimer);
		// With no days stored, the timer dialog starts with Monday unticked.
		assertFalse(((CheckBox) dialog().findViewById(R.id.checkBoxMON)).isChecked());
	}

	@Test
	public void deletesTheSwitchFromTheServer() {
		EditSwitch sw = openItem(signIn("admin", "1234"), R.id.listSwitch, 1, EditSwitch.class);
		click(sw, R.id.imageDeleteSW);
		confirm();
		assertNull(server("switch", "admin/1/2", "Name"));
		assertNull(server("status", "admin/1/2", "Loop"));
		MainTab home = next(sw, MainTab.class);
		// The reloaded home list has two switch rows after the delete.
		assertEquals(2, ((ListView) home.findViewById(R.id.listSwitch)).getCount());
	}

	@Test
	public void aBox2SwitchSendsItsTimerAndLearnsItsCodeOverMqttAndUsesTheBox2Pages() throws Exception {
		// Row 2 is the box-2 switch, and its wireless switch is already on.
		EditSwitch sw = openItem(signIn("admin", "1234"), R.id.listSwitch, 2, EditSwitch.class);
		assertTrue(((Switch) sw.findViewById(R.id.switchWireless)).isChecked());
		((Switch) sw.findViewById(R.id.switchTimerSet)).setChecked(true);
		await(() -> "$XPORTSETSW1:ON:7:0:OFF:8:0:1:0:1:0:1:0:1:0:1:".equals(AppStart.box2.timers.get(1)));
		assertEquals("ON", server("status", "admin/2/1", "Loop"));
		assertTrue(shown(sw, R.id.textViewWED));
		// The code is learned from the second box, not the first.
		AppStart.box2.receiveIR("9000,4500,560");
		click(sw, R.id.imageButtonREM);
		assertTrue(ShadowToast.showedToast("ข้อมูลรีโมทบันทึกแล้ว !!!"));
		assertEquals("IR,9000,4500,560", AppStart.box2.wireless.get(1));

		sw.onBackPressed();
		// Back returns home, and the home intent carries "MQTT2" as the box-2 port.
		assertEquals("MQTT2", next(sw, MainTab.class).getIntent().getStringExtra("UserBox2Port"));
	}
}
