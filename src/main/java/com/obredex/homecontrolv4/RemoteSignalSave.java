/*
 * Asks the control box for the IR code it last captured and stores it on the server under a button
 * name picked from a spinner. onCreate takes the same user, address, port and transport extras as
 * the remote screen, reads once and shows the result; if nothing was read, a dialog closes the
 * screen. ReadRemoteSignal leaves its reply in IRReadResult, which the save and re-read buttons
 * share. Saving posts the spinner position's field name with that code through getHttpPost and
 * returns to MainActivity on success.
 */
package com.obredex.homecontrolv4;

import MQTT.MQTTUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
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

public class RemoteSignalSave extends Activity {
	private TextView SignalTextView;
	private Button ReadREMSignalButton;
	protected static final String DEBUG_TAG = null;
	String fwgetUser;
	String fwSwitchURL;
	String fwSwitchPort;
	private String fwCloudStatusControl;
	String MQTTtopic;
	/**
	 * Holds the latest reply from ReadRemoteSignal; it is null until the first read runs.
	 */
	String IRReadResult;
	/**
	 * Spinner position i is stored under field name IRcodeFill[i], so the spinner entries must
	 * keep this order; with 19 names, a position of 19 or more would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	String[] IRcodeFill = { "AirON", "AirOFF", "AirCool", "AirFan",
			"AirTempPlus", "AirTempMinus", "TVONOFF", "TVInput", "TVVolPlus",
			"TVVolMinus", "TVMute", "TVCHPlus", "TVCHMinus", "IROther1",
			"IROther2", "IROther3", "IROther4", "IROther5", "IROther6" };

	List<String> arrList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		setContentView(R.layout.remotesignal);

		SignalTextView = (TextView) findViewById(R.id.textViewSignal);
		ReadREMSignalButton = (Button) findViewById(R.id.buttonReadIR);

		Intent intent = getIntent();
		fwgetUser = intent.getStringExtra("UserName");
		fwSwitchURL = intent.getStringExtra("sendIptext");
		fwSwitchPort = intent.getStringExtra("sendPort");
		fwCloudStatusControl = intent.getStringExtra("CloudStatusControl");
		MQTTtopic = fwgetUser + "/" + "F1DC132D34B6AAF";

		// The first read blocks onCreate until the box answers or the socket fails.
		ReadRemoteSignal();
		SignalTextView.setText(IRReadResult);

		// On the TCP path this text comes from the catch block; on the MQTT path it appears only
		// if the box's reply itself is this string.
		if (IRReadResult.equals("No IR Code!!!")) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("ไม่มีสัญญาณรีโมท");
			builder1.setMessage("กรุณากดปุ่มรีโมทให้กับ Home Control Box");
			builder1.setCancelable(true);
			builder1.setNeutralButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// Closing the dialog also finishes the activity, since there is no
							// code to save.
							finish();
						}
					});

			AlertDialog alert11 = builder1.create();
			alert11.show();
		}

		// Declared final so the save listener can read the current selection when clicked.
		final Spinner spinRemoteBtn = (Spinner) findViewById(R.id.spinnerRemoteBtn);

		Button btnSignalSave = (Button) findViewById(R.id.SignalSaveBtn);
		btnSignalSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// IRReadResult is read at click time, so the most recent read is what gets saved.
				UpdateIRCodeData(spinRemoteBtn.getSelectedItemPosition(),
						IRReadResult);
			}

		});

		ReadREMSignalButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReadRemoteSignal();
				SignalTextView.setText(IRReadResult);
			}

		});
	}

	/**
	 * The MQTT path waits 400 ms, twice the pause used when sending commands, before taking
	 * SubMessage and showing it in a toast. The TCP path sends one request line and waits for one
	 * reply line.
	 */
	private void ReadRemoteSignal() {
		if (fwCloudStatusControl.equals("MQTT")) {
			MQTTUtils.pub(MQTTtopic, "$XPORTIRREAD*****************************"); // ส่งข้อมูลไปยังเครื่อง
																			// Client
			try {
				Thread.sleep(400);
				MQTTUtils.sub(MQTTtopic); 
				IRReadResult = MQTTUtils.SubMessage;
				
				Toast.makeText(getBaseContext(),
						"IRReadResult = " + IRReadResult, Toast.LENGTH_SHORT)
						.show();

			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

		} else {
			// ไม่ใช้ MQTT
			try {
				// Any failure here, including a bad port number, a refused connection or a null
				// reply line, is caught below and replaced with "No IR Code!!!".
				Socket socket = new Socket(fwSwitchURL,
						Integer.valueOf(fwSwitchPort)); // ip ,port เครื่อง
														// server
				// Setcommand &Open&Send Command for Tcp Sockets
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				out.println("$XPORTIRREAD*****************************"); // ส่งลำดับ
																	// Tcp
																	// ไปยัง
																	// Server
																	// ให้อ่านค่าสถานะรีโมท

				BufferedReader ReadRemoteResult = new BufferedReader(
						new InputStreamReader(socket.getInputStream()));
				IRReadResult = ReadRemoteResult.readLine().toString(); // รอรับค่าสถานะการส่งรีโมททาง
																		// TCP
				Thread.sleep(200);
				ReadRemoteResult.close();
				out.close();
				socket.close();
			} catch (Exception e) {
				Log.e(DEBUG_TAG, e.toString());
				IRReadResult = "No IR Code!!!"; // nothing was read from the box
			}
		}
	}

	/**
	 * Posts sUser, the field name for the chosen position and the code. A StatusID of "0", or a
	 * reply that fails to parse, shows the error dialog. Any other status shows a toast and leaves
	 * this screen.
	 */
	private void UpdateIRCodeData(int IRcodePosition, String IRCodeSend) {
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("มีข้อผิดพลาด! ");
		ad.setIcon(android.R.drawable.btn_star_big_on);
		ad.setPositiveButton("Close", null);

		String url = "http://homecontrol.example/homecontrol/UpdateIRCodeData.php";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", fwgetUser));
		params.add(new BasicNameValuePair("sIRDBfill", IRcodeFill[IRcodePosition]));
		params.add(new BasicNameValuePair("sIRCode", IRCodeSend));

		String resultServer = getHttpPost(url, params);

		String strStatusID = "0";
		String strError = "Unknow Status!";
		JSONObject c;

		try {
			c = new JSONObject(resultServer);
			strStatusID = c.getString("StatusID");
			strError = c.getString("Error");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (strStatusID.equals("0")) {
			ad.setMessage(strError);
			ad.show();
		} else { // update data success!!!
			Toast toast = Toast.makeText(this, "IR Code " + IRcodeFill[IRcodePosition]
					+ " Successfully", Toast.LENGTH_SHORT);
			toast.show();
			BacktoMainPage();
		}
	}

	/**
	 * Starts a new MainActivity and finishes this one, so Back does not return to the save screen.
	 */
	void BacktoMainPage() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Sends params as a UTF-8 form body and joins the response lines without separators. It
	 * returns "" on a non-200 status or an I/O error, which callers then fail to parse as JSON.
	 */
	public String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) { // Status OK
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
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
		client.getConnectionManager().shutdown();
		return str.toString();
	}
}
