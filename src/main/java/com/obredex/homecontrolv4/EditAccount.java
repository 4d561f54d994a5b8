/*
 * Lets an account holder change the box URL, port, cloud box ID and control mode, then sends the
 * change to a web service and returns to MainActivity. onCreate fills the form from intent extras
 * and calls ReadGuestAccount, which fills GuestNameList through a blocking HTTP POST in
 * getHttpPost. The checkboxes and the ID dialog only update the fields message and fwCloudControl,
 * and nothing is sent until the user confirms in AlertTwoButton. There UpdateAccountURL runs
 * first. Only if it succeeds are the listed guests updated, the saved local row deleted and
 * MainActivity reopened with the activities above it cleared.
 */
package com.obredex.homecontrolv4;

import Database.DatabaseAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class EditAccount extends Activity {

	/**
	 * Static, so it is shared by every instance of this activity; it is opened only around the
	 * delete in AlertTwoButton.
	 */
	static DatabaseAdapter db;
	
	private EditText EditURL, EditPort;
	private TextView ShUsername, EditCloudID;
	private Button AccEditBtn;
	/**
	 * Slot i holds the server value for key Guest[i]; slots stay null if the response lacks that
	 * key or parsing stops earlier.
	 */
	String[] GuestNameList = new String [10];
	private String getUser, getURL, getPort, fwCloudControl, fwCloudStatusControl, fwIDSave;
	int GuestNumber = 1;
	private ImageButton EditIDBtn;
	/**
	 * Control mode sent on save, "NO" or "MQTT" when set by a checkbox; it starts as the intent
	 * value so an untouched form resends the current mode.
	 */
	String message;
	
	/**
	 * Key order matches GuestNameList indexes, and the ten entries match the fixed loop bounds in
	 * ReadGuestAccount and AlertTwoButton.
	 */
	String[] Guest = { "Guest1", "Guest2", "Guest3", "Guest4", "Guest5", "Guest6", "Guest7", "Guest8", "Guest9", "Guest10",};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The LAX policy lets the synchronous HTTP calls below run on the UI thread without
		// StrictMode stopping them.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		setContentView(R.layout.editaccount);
		
		EditURL = (EditText) findViewById(R.id.editTextURLAcc);
		EditPort = (EditText) findViewById(R.id.editTextPortAcc);
		EditCloudID = (TextView) findViewById(R.id.TextCloudID);
		ShUsername = (TextView) findViewById(R.id.textViewUserAcc);
		AccEditBtn = (Button) findViewById(R.id.buttonRemoteAdd);
		EditIDBtn = (ImageButton) findViewById(R.id.imageButtonEditID);
		final CheckBox chkBoxDirect = (CheckBox)findViewById(R.id.checkBoxDirect);
		final CheckBox chkBoxCloud = (CheckBox)findViewById(R.id.checkBoxCloud);
		
		// The adapter is created and closed at once; AlertTwoButton reopens it before deleting and
		// closes it again.
		db = new DatabaseAdapter(EditAccount.this);
		db.close();
		
		Intent iEdit = getIntent();
		fwIDSave = iEdit.getStringExtra("IDSave");
		getUser = iEdit.getStringExtra("UserName");
		getURL = iEdit.getStringExtra("UserBoxURL");
		getPort = iEdit.getStringExtra("UserBoxPort");
		fwCloudControl = iEdit.getStringExtra("UserCloudID");
		fwCloudStatusControl = iEdit.getStringExtra("UserCloudControl");
		message = fwCloudStatusControl;
		
		ShUsername.setText(getUser);
		EditURL.setText(getURL);
		EditPort.setText(getPort);
		EditCloudID.setText(fwCloudControl);
		// Blocks onCreate until the server answers or the request fails.
		ReadGuestAccount(getUser);
		
		// The extra must be present: a null value throws NullPointerException here. Any value
		// other than "NO" or "MQTT" leaves both boxes as the layout sets them.
		if(fwCloudStatusControl.equals("NO")){
			chkBoxCloud.setChecked(false);
			chkBoxDirect.setChecked(true);
		}
		if(fwCloudStatusControl.equals("MQTT")){
			chkBoxCloud.setChecked(true);
			chkBoxDirect.setChecked(false);
		}
		
		AccEditBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AlertTwoButton();
			}
		}); 
		
		chkBoxCloud.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chkBoxDirect.setChecked(false);
				message = "MQTT";
				// The label shows the mode text, not an ID, while fwCloudControl keeps the box ID
				// that is sent on save.
				EditCloudID.setText("Control By MQTT");
				
			}
		});
		
		chkBoxDirect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chkBoxCloud.setChecked(false);
				message = "NO";
				EditCloudID.setText("Direct Mode");
			}
		});


		//Invoke Popup page
		 final AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
	      final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

			EditIDBtn.setOnClickListener(new View.OnClickListener()
									{
										public void onClick(View v) 
										{

											// A fresh layout is inflated on every click, so each
											// dialog gets its own EditText prefilled with the
											// current fwCloudControl.
											final View Viewlayout = inflater.inflate(R.layout.editcloudid, (ViewGroup) findViewById(R.id.layout_dialog));


											popDialog.setIcon(android.R.drawable.ic_input_add);
											popDialog.setTitle("แก้ไข Cloud Box ID");
											popDialog.setView(Viewlayout);
											final EditText CloudBoxID = (EditText) Viewlayout.findViewById(R.id.editTextBoxID);
											CloudBoxID.setText(fwCloudControl);
											// Button OK
											popDialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) 
												{
													dialog.dismiss();
													// Only the field changes; the new ID reaches the
													// server when the save is confirmed.
													fwCloudControl = CloudBoxID.getText().toString();
													
												}
											}
											).setNegativeButton("ยกเลิก",
													new DialogInterface.OnClickListener() 
											{
												public void onClick(DialogInterface dialog, int id) 
												{
												dialog.cancel();
												}
											}); 
									
											popDialog.create();
											popDialog.show();

										}
									});
	}

	/**
	 * Fetches the guest names for AdminUsername and stores them in GuestNameList, showing an error
	 * dialog when the status is "0".
	 */
	public void ReadGuestAccount(String AdminUsername)
	{   
		AlertDialog.Builder ad = new AlertDialog.Builder(EditAccount.this);
		ad.setTitle("มีข้อผิดพลาด! ");
		ad.setIcon(android.R.drawable.btn_star_big_on);
		ad.setPositiveButton("Close", null);

		// These defaults stay in place when the body is empty or not JSON, so a failed request
		// still shows the dialog with "Unknow Status!".
		String strStatusID="0";
		String strError="Unknow Status!";	

		String url = "http://server.example/homecontrol/GetGuestAccountName.php"; 
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", AdminUsername));
		String resultServer  = getHttpPost(url,params);

		try {
			JSONObject json = new JSONObject(resultServer);
			strStatusID = json.getString("StatusID");
			strError = json.getString("Error");
			// getString throws on the first missing key, so the slots after it keep their earlier
			// values.
			for (int i = 0; i < 10; i++) {
				GuestNameList[i] = json.getString(Guest[i]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		if(strStatusID.equals("0"))
		{
			ad.setMessage(strError);
			ad.show();	
		}
	}

	/**
	 * Sends the edited settings for the account and returns true for any StatusID other than "0",
	 * showing a toast either way.
	 */
	private boolean UpdateAccountURL(String getUser, String URL, String PORT, String CloudBoxID, String CloudControl)
	{   
		AlertDialog.Builder ad = new AlertDialog.Builder(EditAccount.this);
		ad.setTitle("มีข้อผิดพลาด! ");
		ad.setIcon(android.R.drawable.btn_star_big_on);
		ad.setPositiveButton("Close", null);

		String strStatusID="0";
		String strError="Unknow Status!";	

		String url = "http://server.example/homecontrol/UpdateAccountURL.php"; 
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", getUser));
		params.add(new BasicNameValuePair("sBoxURL", URL));
		params.add(new BasicNameValuePair("sBoxPORT", PORT));
		params.add(new BasicNameValuePair("sClodBoxID", CloudBoxID));
		params.add(new BasicNameValuePair("sCloudControl", CloudControl));
		
		String resultServer  = getHttpPost(url,params);

		try {
			JSONObject json = new JSONObject(resultServer);
			strStatusID = json.getString("StatusID");
			strError = json.getString("Error");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		if(strStatusID.equals("0"))
		{
			ad.setMessage(strError);
			ad.show();	
			Toast.makeText(EditAccount.this, "บันทึกข้อมูลไม่สำเร็จ !!!",Toast.LENGTH_SHORT).show();
			return false;
		}
		else
		{
			Toast.makeText(EditAccount.this, "บันทึกข้อมูลสำเร็จ !!!",Toast.LENGTH_SHORT).show();
			return true;
		}
	}
	/**
	 * Sends the same settings for one guest; the reply is parsed but its values are dropped, and
	 * errors are only printed.
	 */
	private void UpdateGuestMode(String GuestName, String URL, String PORT, String CloudBoxID, String message)
	{   
		String url = "http://server.example/homecontrol/UpdateGuestMode.php"; 
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", GuestName));
		params.add(new BasicNameValuePair("sBoxURL", URL));
		params.add(new BasicNameValuePair("sBoxPORT", PORT));
		params.add(new BasicNameValuePair("sClodBoxID", CloudBoxID));
		params.add(new BasicNameValuePair("sCloudControl", message));
		
		String resultServer  = getHttpPost(url,params);

		try {
			JSONObject json = new JSONObject(resultServer);
			json.getString("StatusID");
			json.getString("Error");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Posts params as UTF-8 form data and returns the body with line breaks removed, e.g. "{\n}"
	 * becomes "{}". On a non-200 status or an IO error it returns "" (or whatever was read before
	 * the error), which makes the callers' JSONObject constructor throw.
	 */
	public String getHttpPost(String url,List<NameValuePair> params) 
	{
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200) 
			{  
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while((line = reader.readLine()) != null) {
					str.append(line);
				}
			}
			else
			{
				Log.e("Log", "Failed to download result..");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after any caught exception as well, releasing this single-use client's connections.
		client.getConnectionManager().shutdown();
		return str.toString();
	}
	
	/**
	 * Asks for confirmation and, on the positive button, saves the account, updates the guests,
	 * clears the saved row and leaves for MainActivity.
	 */
	public void AlertTwoButton(){
		AlertDialog.Builder TwoButton = new AlertDialog.Builder(EditAccount.this);
		TwoButton.setTitle("Save Edit Data ?");
		TwoButton.setMessage("ต้องการบันทึกข้อมูล และ ออกจากระบบ เพื่อทำการโหลดข้อมูลใหม่ ?");
		TwoButton.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Guest updates and the local delete happen only when the account update reports
				// success; on failure the user stays on this screen.
				if(UpdateAccountURL(getUser, EditURL.getText().toString(), EditPort.getText().toString(), fwCloudControl,message)){
					for (int i = 0; i < 10; i++) {
						// Skips empty slots and the "NO" value the server uses for an unused guest
						// slot.
						if(GuestNameList[i] != null && !GuestNameList[i].equals("NO"))
							{
							UpdateGuestMode(GuestNameList[i], EditURL.getText().toString(), EditPort.getText().toString(), fwCloudControl, message);
							}
						}	
					db.open();
					
					// A non-empty fwIDSave must be a number, or Integer.valueOf throws
					// NumberFormatException; a null or empty value skips the delete.
					if(!TextUtils.isEmpty(fwIDSave))db.deleteIPport(Integer.valueOf(fwIDSave));
					
					db.close();
					Toast.makeText(getBaseContext(), fwIDSave+" Logout Success !!!" ,Toast.LENGTH_SHORT).show();
					Intent AccActivity = new Intent(EditAccount.this,MainActivity.class);
					// CLEAR_TOP removes the activities above an existing MainActivity, and the
					// "Exit me" extra passes a flag for it to read.
					AccActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					AccActivity.putExtra("Exit me", true);
					startActivity(AccActivity);
					finish();
			}
			}
		});

		TwoButton.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		TwoButton.show();
	}
	
	/** Back to MainActivity */
	void BacktoMainPage()
	{
		// Unlike the save path, this sets no flags and passes no extras.
		Intent intentBack = new Intent(EditAccount.this,MainActivity.class);
		startActivity(intentBack);
		finish();
	}   
}
