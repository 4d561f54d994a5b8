/*
 * Checks the account screen end to end: edits made there must reach the server for the admin and
 * its guest accounts, and saving signs the user out.
 */
package com.obredex.homecontrolv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

public class EditAccountTest extends ScreenDriver {

	@Test
	public void savesTheEditedCloudBoxIdAndModeForTheUserAndGuestsThenSignsOut() {
		// The seeded admin starts with box address localhost and cloud ID CB0001.
		EditAccount account = open(signIn("admin", "1234"), R.id.buttonAccount, EditAccount.class);
		assertEquals("localhost", text(account, R.id.editTextURLAcc));
		assertEquals("CB0001", text(account, R.id.TextCloudID));
		click(account, R.id.imageButtonEditID);
		((EditText) dialog().findViewById(R.id.editTextBoxID)).setText("CB0099");
		confirm();
		type(account, R.id.editTextPortAcc, "10005");
		click(account, R.id.buttonRemoteAdd);
		confirm();

		// The admin and both guest accounts must end up with the new cloud ID and port.
		for (String user : new String[] { "admin", "guest1", "guest3" }) {
			assertEquals("CB0099", server("user", user, "CloudID"));
			assertEquals("10005", server("user", user, "BoxPort"));
		}
		assertEquals("NO", server("user", "admin", "CloudControl"));
		assertEquals("NO", server("user", "guest3", "CloudControl"));
		// Saving ends in a finishing MainActivity, and a fresh start shows the login form, so the
		// saved login is gone.
		assertTrue(next(account, MainActivity.class).isFinishing());
		assertNotNull(start(MainActivity.class, new Intent()).findViewById(R.id.editTextUser));
	}

	@Test
	public void theModeCheckboxesChooseTheModeThatIsSaved() {
		EditAccount account = open(signIn("admin", "1234"), R.id.buttonAccount, EditAccount.class);
		click(account, R.id.checkBoxCloud);
		// Ticking the cloud box replaces the ID label with this text.
		assertEquals("Control By MQTT", text(account, R.id.TextCloudID));
		click(account, R.id.buttonRemoteAdd);
		confirm();
		assertEquals("MQTT", server("user", "admin", "CloudControl"));
		assertEquals("MQTT", server("user", "guest1", "CloudControl"));
		assertEquals("CB0001", server("user", "admin", "CloudID"));
	}
}
