/*
 * Runs the sign-in screen. On start it looks for a saved login in the local table and, if one
 * exists, goes straight to MainTab with its values; otherwise it shows the login form. The login
 * button posts the user name and password to the server and reads the account fields from the JSON
 * reply. It saves them as a new row, then reuses the saved-login path to open MainTab. All HTTP
 * calls block the main thread.
 */
package com.obredex.homecontrolv4;

import Database.DatabaseAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** Start: opens MainTab with the saved login, or signs in on the server and saves the login. */
public class MainActivity extends Activity {

	/**
	 * Static and replaced on each onCreate; each use opens and closes it around its own work.
	 */
	static DatabaseAdapter db;
	private EditText EditUser, EditPassword;
	/**
	 * JSON keys read from the login reply, in the order of the table columns after user name and
	 * password, so Account lines up with insertIPport.
	 */
	String[] AccountField = { "BoxURL", "BoxPort", "BoxURL2", "BoxPort2", "Admin", "IRRemote", "CloudID",
			"CloudControl", "EnergyMode" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permits the blocking network calls below on the main thread, which Android would
		// otherwise reject.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		// A start with this extra set closes the screen at once, before the table is opened.
		if (getIntent().getBooleanExtra("Exit me", false)) {
			finish();
			return;
		}
		db = new DatabaseAdapter(this);
		// With a saved login, OpenSavedLogin has already started MainTab and finished, so the form
		// is never built.
		if (OpenSavedLogin()) return;

		setContentView(R.layout.login);
		EditUser = (EditText) findViewById(R.id.editTextUser);
		EditPassword = (EditText) findViewById(R.id.editTextPassword);
		Button LoginBtn = (Button) findViewById(R.id.buttonLogin);
		LoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckLogin(EditUser.getText().toString(), EditPassword.getText().toString());
			}
		});
	}

	private void CheckLogin(String User, String Password) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("มีข้อผิดพลาด! ");
		ad.setIcon(android.R.drawable.btn_star_big_on);
		ad.setPositiveButton("Close", null);

		String url = "http://server.example/homecontrol/CheckLogin.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", User));
		params.add(new BasicNameValuePair("sPassword", Password));
		String resultServer = getHttpPost(url, params);

		// These defaults hold when the reply is not JSON, such as the empty string from a failed
		// post. Status "0" then shows this error.
		String strStatusID = "0";
		String strError = "Unknow Status!";
		// User, password, then the nine reply fields: eleven values, matching the table columns
		// after _id.
		String[] Account = new String[AccountField.length + 2];
		Account[0] = User;
		Account[1] = Password;
		try {
			JSONObject c = new JSONObject(resultServer);
			strStatusID = c.getString("StatusID");
			strError = c.getString("Error");
			for (int i = 0; i < AccountField.length; i++) {
				Account[i + 2] = c.getString(AccountField[i]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Status "0" means the login was refused, and nothing is saved.
		if (strStatusID.equals("0")) {
			ad.setMessage(strError);
			ad.show();
			return;
		}
		db.open();
		db.insertIPport(Account);
		db.close();
		// Reads the table again; with more than one row, whichever row the query returns first is
		// opened.
		OpenSavedLogin();
	}

	/** Opens MainTab with the saved login's values; false when there is none. */
	private boolean OpenSavedLogin() {
		db.open();
		Cursor c = db.getAllIPport();
		// False on an empty table; only the first row is read.
		boolean saved = c.moveToFirst();
		if (saved) {
			Intent intent = new Intent(this, MainTab.class);
			// Indexes follow COLUMNS: 0 is _id, 1 is the user name, and 2 is the password, which
			// is not passed on. Indexes 3 to 11 are the box, admin, remote, cloud and energy
			// values.
			intent.putExtra("UserSQliteID", c.getString(0));
			intent.putExtra("UserName", c.getString(1));
			intent.putExtra("UserBoxURL", c.getString(3));
			intent.putExtra("UserBoxPort", c.getString(4));
			intent.putExtra("UserBoxURL2", c.getString(5));
			intent.putExtra("UserBox2Port", c.getString(6));
			intent.putExtra("UserAdmin", c.getString(7));
			intent.putExtra("IRRemote", c.getString(8));
			intent.putExtra("CloudIDControl", c.getString(9));
			intent.putExtra("CloudStatusControl", c.getString(10));
			intent.putExtra("EnergyMode", c.getString(11));
			startActivity(intent);
			finish();
		}
		// The cursor and database are closed even after finish, because finish only schedules the
		// screen's end.
		c.close();
		db.close();
		return saved;
	}

	public static String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try {
			// Parameters are sent form-encoded in UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			// Only status 200 yields a body. Any other status, or an I/O error, returns an empty
			// string, which JSON parsing in callers rejects.
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined without line breaks, and the stream is read with the
					// platform default charset.
					str.append(line);
				}
			} else {
				Log.e("Log", "Failed to download result..");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each call creates its own client and shuts down its connections before returning.
		client.getConnectionManager().shutdown();
		return str.toString();
	}
}
