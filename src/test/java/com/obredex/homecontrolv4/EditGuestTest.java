/*
 * Tests the guest edit screen opened from the home screen's guest list. Its switch checkboxes and
 * password are saved to the server, and delete removes the guest and empties the admin's slot.
 */
package com.obredex.homecontrolv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

public class EditGuestTest extends ScreenDriver {

	/**
	 * True when the checkbox with this id on the guest screen is ticked.
	 */
	static boolean checked(EditGuest guest, int id) {
		return ((CheckBox) guest.findViewById(id)).isChecked();
	}

	@Test
	public void showsAndSavesTheGuestsAllowedSwitchesAndPassword() {
		// Row 0 is guest1, whose allow list starts with SW1 and SW3 on.
		EditGuest guest = openItem(signIn("admin", "1234"), R.id.listGuest, 0, EditGuest.class);
		assertEquals("guest1", text(guest, R.id.TxtGuestName));
		assertTrue(checked(guest, R.id.checkBoxSW1));
		assertFalse(checked(guest, R.id.checkBoxSW2));
		assertTrue(checked(guest, R.id.checkBoxSW3));

		// Each click flips a box, so SW2 turns on and SW1 turns off.
		click(guest, R.id.checkBoxSW2);
		click(guest, R.id.checkBoxSW1);
		type(guest, R.id.editTxtGuestPassword, "g999");
		open(guest, R.id.buttonGuestSave, MainActivity.class);
		assertEquals("NO", server("allow", "guest1", "ASW1"));
		assertEquals("YES", server("allow", "guest1", "ASW2"));
		assertEquals("YES", server("allow", "guest1", "ASW3"));
		assertEquals("g999", server("user", "guest1", "Password"));
	}

	@Test
	public void deleteClearsTheAdminsSlotTheGuestAndItsAllowList() {
		// Row 1 is guest3, which means slot 2 is empty.
		EditGuest guest = openItem(signIn("admin", "1234"), R.id.listGuest, 1, EditGuest.class);
		click(guest, R.id.BtnDeleteEdit);
		confirm();
		// The confirmed dialog is still the latest one, so its message can be checked after
		// confirming.
		assertEquals("ต้องการลบ Guest User ?", dialogMessage());
		assertEquals("NO", server("user", "admin", "Guest3"));
		assertEquals("guest1", server("user", "admin", "Guest1"));
		assertNull(server("user", "guest3", "Password"));
		assertNull(server("allow", "guest3", "ASW2"));
		MainTab home = next(next(guest, MainActivity.class), MainTab.class);
		// Reloading through MainActivity to MainTab leaves one guest row.
		assertEquals(1, ((ListView) home.findViewById(R.id.listGuest)).getCount());
	}
}
