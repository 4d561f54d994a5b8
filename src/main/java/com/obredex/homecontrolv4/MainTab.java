/*
 * Builds the home screen from the account values that MainActivity passes in. In MQTT mode it
 * first connects to the broker, using the user name as client id, and subscribes to the user's
 * topic. It then wires four buttons to prepared intents. It fetches the switch and guest lists
 * from the server synchronously and turns each entry into an intent whose Title extra is the row
 * text, so a tap opens the matching edit screen.
 */
package com.obredex.homecontrolv4;

import MQTT.MQTTUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** Home: opens every screen, lists the user's switches and guests. */
public class MainTab extends Activity {

	/**
	 * Copied from the starting intent in onCreate; the list loaders read them, so they must be set
	 * before the lists load.
	 */
	private String getUser, fwIDSave, fwSwitchURL, fwSwitchPort, fwSwitchURL2, fwCloudControl, fwCloudStatusControl;
	/**
	 * Keys in the switch reply. Each is read with the switch index appended and passed on with a
	 * Switch_ prefix.
	 */
	String[] SwitchField = { "Name", "No", "Toggle", "Loop", "HourON", "MinON", "HourOFF", "MinOFF" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		setContentView(R.layout.maintab);

		Intent intent = getIntent();
		getUser = intent.getStringExtra("UserName");
		fwIDSave = intent.getStringExtra("UserSQliteID");
		fwSwitchURL = intent.getStringExtra("UserBoxURL");
		fwSwitchPort = intent.getStringExtra("UserBoxPort");
		fwSwitchURL2 = intent.getStringExtra("UserBoxURL2");
		fwCloudControl = intent.getStringExtra("CloudIDControl");
		fwCloudStatusControl = intent.getStringExtra("CloudStatusControl");

		// equals is called on the literal, so a missing extra counts as non-MQTT instead of
		// throwing.
		if ("MQTT".equals(fwCloudStatusControl)) {
			if (MQTTUtils.connect(AddEnergyMeter.MQTTServer, getUser)) {
				// The topic is the user name, a slash and a fixed suffix.
				MQTTUtils.sub(getUser + "/" + "F1DC132D34B6AAF");
			} else {
				Toast.makeText(getBaseContext(), "ไม่สามารถเข้าระบบ MQTT Server", Toast.LENGTH_SHORT).show();
			}
		}

		Intent tcp = new Intent(this, TCPcontrol.class);
		tcp.putExtra("sendIptext", fwSwitchURL);
		tcp.putExtra("sendPort", fwSwitchPort);
		Intent account = new Intent(this, EditAccount.class);
		account.putExtra("IDSave", fwIDSave);
		account.putExtra("UserName", getUser);
		account.putExtra("UserBoxURL", fwSwitchURL);
		account.putExtra("UserBoxPort", fwSwitchPort);
		account.putExtra("UserCloudID", fwCloudControl);
		account.putExtra("UserCloudControl", fwCloudStatusControl);
		OpenOnClick(R.id.buttonSwitch, tcp);
		// The remote and energy screens get a copy of every extra this screen was started with.
		OpenOnClick(R.id.buttonRemote, new Intent(this, AddRemote.class).putExtras(intent));
		OpenOnClick(R.id.buttonEnergy, new Intent(this, AddEnergyMeter.class).putExtras(intent));
		OpenOnClick(R.id.buttonAccount, account);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", getUser));
		// Both lists are fetched inside onCreate; a failed fetch leaves that list empty.
		ShowList(R.id.listSwitch, LoadSwitchList(params));
		ShowList(R.id.listGuest, LoadGuestList(params));
	}

	/**
	 * The same Intent instance is started on every click.
	 */
	private void OpenOnClick(int id, final Intent screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(screen);
			}
		});
	}

	/** Shows each screen's title (its "Title" extra) in the list; a tap opens it. */
	private void ShowList(int id, final List<Intent> screens) {
		// titles is built in the order of screens, so a row's position indexes its intent.
		List<String> titles = new ArrayList<String>();
		for (Intent screen : screens) {
			titles.add(screen.getStringExtra("Title"));
		}
		ListView list = (ListView) findViewById(id);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(screens.get(position));
			}
		});
	}

	private List<Intent> LoadSwitchList(List<NameValuePair> params) {
		List<Intent> screens = new ArrayList<Intent>();
		// A reply that is empty or lacks a key throws JSONException, which ends the loop; switches
		// read before that point stay listed.
		String resultServer = MainActivity.getHttpPost("http://homeserver.example/homecontrol/GetSwitchList.php", params);
		try {
			JSONObject c = new JSONObject(resultServer);
			// Count is read again on each pass. Keys for switch i end in i, for i from 0 to Count
			// - 1.
			for (int i = 0; i < c.getInt("Count"); i++) {
				boolean box2 = c.getString("Box" + i).equals("2");
				Intent sw = new Intent(this, EditSwitch.class);
				sw.putExtra("Switch_fwUsername", getUser);
				for (String field : SwitchField) {
					// For i = 1, field "Name" reads key "Name1" and stores it as Switch_Name.
					sw.putExtra("Switch_" + field, c.getString(field + i));
				}
				// A Box value of "2" routes the switch to the second box with port "MQTT2"; any
				// other value uses the first box's address and port. Example: No3 "3", Name3
				// "Lamp" and Box3 "1" give the title "SW3 Lamp"; with Box3 "2" the title is "Box 2
				// SW3 Lamp".
				sw.putExtra("Switch_URL", box2 ? fwSwitchURL2 : fwSwitchURL);
				sw.putExtra("Switch_Port", box2 ? "MQTT2" : fwSwitchPort);
				sw.putExtra("Title", (box2 ? "Box 2 SW" : "SW") + c.getString("No" + i) + " " + c.getString("Name" + i));
				screens.add(sw);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return screens;
	}

	private List<Intent> LoadGuestList(List<NameValuePair> params) {
		List<Intent> screens = new ArrayList<Intent>();
		String resultServer = MainActivity.getHttpPost("http://server.example/homecontrol/GetGuestAccountName.php", params);
		try {
			JSONObject c = new JSONObject(resultServer);
			// Guest slots are fixed at 1 to 10. A name of "NO" marks an empty slot, which is
			// skipped.
			for (int i = 1; i <= 10; i++) {
				String name = c.getString("Guest" + i);
				if (!name.equals("NO")) {
					Intent guest = new Intent(this, EditGuest.class);
					// This is the slot number, not the list position: with guests only in slots 1
					// and 3, the second row carries ID "3".
					guest.putExtra("fwGuestID", String.valueOf(i));
					guest.putExtra("fwGuestUsername", name);
					guest.putExtra("fwGuestPassword", c.getString("Guest" + i + "Password"));
					guest.putExtra("Title", name);
					screens.add(guest);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return screens;
	}
}
