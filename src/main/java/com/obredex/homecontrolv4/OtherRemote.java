/*
 * Loads the user's stored IR codes from a web service and lets up to six buttons replay the
 * IROther codes to a control box. onCreate reads the user name, box address, port and transport
 * mode from the launching Intent. It then calls loadRemoteCommand, which posts the user through
 * getHttpPost and fills IRCommand from the JSON reply. DisplayRemoteButton then wires a button for
 * each of slots 14 to 19 holding a long enough code. A click hands the code to SendTCPCommand,
 * which publishes it over MQTT or writes it to a TCP socket, and shows a toast when the expected
 * acknowledgement returns.
 */
package com.obredex.homecontrolv4;

import MQTT.MQTTUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class OtherRemote extends Activity {
	private String getUser;
	private String fwSwitchURL;
	private String fwSwitchPort;
	private String fwCloudStatusControl;
	/**
	 * Built in onCreate from the user name and a fixed suffix; both pub and sub use it, so the
	 * reply is read from the same topic the command went out on.
	 */
	String MQTTtopic;
	protected static final String DEBUG_TAG = null;
	
	private Button REM1;
	private Button REM2;
	private Button REM3;
	private Button REM4;
	private Button REM5;
	private Button REM6;
	private TextView TxtREM1;
	private TextView TxtREM2;
	private TextView TxtREM3;
	private TextView TxtREM4;
	private TextView TxtREM5;
	private TextView TxtREM6;
	/**
	 * A stored code must be longer than this to get a button: "ABC123" (6 chars) passes, "ABCDE"
	 * (5) does not.
	 */
	int CheckCommandLen = 5;
	/**
	 * Index i holds the JSON value for key IRCommadSignal[i]; slots stay null if parsing stops
	 * before reaching them.
	 */
	String IRCommand[] = new String[20];
	/**
	 * Indices 14 to 19 are IROther1 to IROther6, the only slots DisplayRemoteButton looks at.
	 */
	String IRCommadSignal[] = { "AirON", "AirOFF", "AirCool", "AirFan",
			"AirTempPlus", "AirTempMinus", "AirSleep", "TVONOFF", "TVInput",
			"TVVolPlus", "TVVolMinus", "TVMute", "TVCHPlus", "TVCHMinus",
			"IROther1", "IROther2", "IROther3", "IROther4", "IROther5",
			"IROther6" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LAX lets the socket and HTTP calls in this class run on the main thread without a
		// StrictMode network violation.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		setContentView(R.layout.otherrem);
		REM1 = (Button) findViewById(R.id.buttonREM1);
	    REM2 = (Button) findViewById(R.id.buttonREM2);
	    REM3 = (Button) findViewById(R.id.buttonREM3);
	    REM4 = (Button) findViewById(R.id.buttonREM4);
	    REM5 = (Button) findViewById(R.id.buttonREM5);
	    REM6 = (Button) findViewById(R.id.buttonREM6);
	    TxtREM1 = (TextView) findViewById(R.id.textViewREM1);
	    TxtREM2 = (TextView) findViewById(R.id.textViewREM2);
	    TxtREM3 = (TextView) findViewById(R.id.textViewREM3);
	    TxtREM4 = (TextView) findViewById(R.id.textViewREM4);
	    TxtREM5 = (TextView) findViewById(R.id.textViewREM5);
	    TxtREM6 = (TextView) findViewById(R.id.textViewREM6);
	    Intent intent = getIntent();
		getUser = intent.getStringExtra("UserName");
		fwSwitchURL = intent.getStringExtra("sendIptext");
		fwSwitchPort = intent.getStringExtra("sendPort");
		fwCloudStatusControl = intent.getStringExtra("CloudStatusControl");
		MQTTtopic = getUser + "/" + "F1DC132D34B6AAF";
		// Must run before DisplayRemoteButton, because button visibility depends on what this call
		// stores in IRCommand.
		loadRemoteCommand();
		DisplayRemoteButton();
	}

	// Shows a button only for the IROther slots that hold a stored code
	private void DisplayRemoteButton() {
		

		// The null check comes first so a slot the reply never filled is skipped; a skipped button
		// keeps whatever visibility and listener the layout gives it.
		if (IRCommand[14] != null && IRCommand[14].length() > CheckCommandLen) {
			REM1.setVisibility(View.VISIBLE);
			TxtREM1.setVisibility(View.VISIBLE);
			REM1.setOnClickListener(new View.OnClickListener() {
        		
				@Override
				public void onClick(View v) {
					// The array is read at click time, so the listener sends whatever slot 14
					// holds then.
					SendTCPCommand(IRCommand[14]);
				}
				
			});
		}
        if (IRCommand[15] != null && IRCommand[15].length() > CheckCommandLen) {
			REM2.setVisibility(View.VISIBLE);
			TxtREM2.setVisibility(View.VISIBLE);
			REM2.setOnClickListener(new View.OnClickListener() {
        		
				@Override
				public void onClick(View v) {
					SendTCPCommand(IRCommand[15]);
				}
				
			});
		}
        if (IRCommand[16] != null && IRCommand[16].length() > CheckCommandLen) {
			REM3.setVisibility(View.VISIBLE);
			TxtREM3.setVisibility(View.VISIBLE);
			REM3.setOnClickListener(new View.OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					SendTCPCommand(IRCommand[16]);
				}
				
			});
		}
        if (IRCommand[17] != null && IRCommand[17].length() > CheckCommandLen) {
			REM4.setVisibility(View.VISIBLE);
			TxtREM4.setVisibility(View.VISIBLE);
			REM4.setOnClickListener(new View.OnClickListener() {
        		
				@Override
				public void onClick(View v) {
					SendTCPCommand(IRCommand[17]);
				}
				
			});
		}
        if (IRCommand[18] != null && IRCommand[18].length() > CheckCommandLen) {
			REM5.setVisibility(View.VISIBLE);
			TxtREM5.setVisibility(View.VISIBLE);
			REM5.setOnClickListener(new View.OnClickListener() {
        		
				@Override
				public void onClick(View v) {
					SendTCPCommand(IRCommand[18]);
				}
				
			});
		}
        if (IRCommand[19] != null && IRCommand[19].length() > CheckCommandLen) {
			REM6.setVisibility(View.VISIBLE);
			TxtREM6.setVisibility(View.VISIBLE);
			REM6.setOnClickListener(new View.OnClickListener() {
        		
				@Override
				public void onClick(View v) {
					SendTCPCommand(IRCommand[19]);
				}
				
			});
		}
	}

	/**
	 * The transport is chosen by an exact, case-sensitive match of fwCloudStatusControl with
	 * "MQTT"; any other value takes the socket path.
	 */
	private void SendTCPCommand(String message) {
		//ใช้ MQTT
		if (fwCloudStatusControl.equals("MQTT")) {
			MQTTUtils.pub(MQTTtopic,message); //ส่งข้อมูลไปยังเครื่อง Client
			try
			{
				// The 200 ms pause gives the box time to answer before the topic is read; the
				// success toast appears only when SubMessage is exactly "IRSENT", and nothing is
				// shown otherwise.
				Thread.sleep(200);
				MQTTUtils.sub(MQTTtopic); // อ่านข้อมูลจาก  Cloud Server หลังจากส่งคำสั่งควบคุมไปได้ 200 มิลลิวินาที
				if (MQTTUtils.SubMessage.equals("IRSENT")) {
					Toast.makeText(getBaseContext(),"ข้อมูลคำสั่งรีโมทส่งสำเร็จ",Toast.LENGTH_SHORT).show();}
				}         
				catch(InterruptedException ex)
				    {ex.printStackTrace();}
		}
		else {
		//ไม่ใช้ MQTT
		try {
			// A non-numeric port makes Integer.valueOf throw NumberFormatException, which the
			// catch below logs.
			Socket socket = new Socket(fwSwitchURL, Integer.valueOf(fwSwitchPort)); // ip ,port เครื่อง server
			// Setcommand &Open&Send Command for Tcp Sockets
			PrintWriter out = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream())), true);
			out.println(message); //ส่งคำสั่งควบคุมไปที่ Server

			BufferedReader ReadRemoteTCP = new BufferedReader(
                    new InputStreamReader(socket.getInputStream()));
        // readLine blocks until the box sends a full line; if the stream ends first it returns
        // null and toString throws, landing in the catch.
        String IRReadState = ReadRemoteTCP.readLine().toString(); // รอรับค่าสถานะการส่งรีโมททาง TCP
        Thread.sleep(200);  
        // The TCP acknowledgement is "IR_Sent", a different string from the MQTT path's "IRSENT".
        if (IRReadState.equals("IR_Sent")) {
            Toast.makeText(getBaseContext(),"ข้อมูลคำสั่งรีโมทส่งสำเร็จ",
                    Toast.LENGTH_SHORT).show(); }
        
        ReadRemoteTCP.close();
			out.close();
			socket.close();
		} catch (Exception e) {
			// Every socket failure is only logged, so the user sees no message.
			Log.e(DEBUG_TAG, e.toString());
		}
		}
	}

	/**
	 * Posts sUser, reads StatusID and Error, then the 20 code keys in IRCommadSignal order. A
	 * missing key makes getString throw, ending the loop and leaving later slots null. An empty
	 * reply makes the constructor throw, so StatusID stays "0" and the dialog shows "Unknow
	 * Status!".
	 */
	private void loadRemoteCommand() {
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("มีข้อผิดพลาด! ");
		ad.setIcon(android.R.drawable.btn_star_big_on);
		ad.setPositiveButton("Close", null);

		String url = "http://homecontrol.example/homecontrol/GetRemoteCommand.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", getUser));
		String resultServer = getHttpPost(url, params);
		String strStatusID = "0";
		String strError = "Unknow Status!";
		JSONObject c;
		
		try {
			c = new JSONObject(resultServer);
			strStatusID = c.getString("StatusID");
			strError = c.getString("Error");
			for (int i = 0; i < 20; i++) {
				
				IRCommand[i] = c.getString(IRCommadSignal[i]);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the literal status "0" counts as failure; any other value is treated as success
		// even if some code keys failed to parse.
		if (strStatusID.equals("0")) {
			ad.setMessage(strError);
			ad.show();
		}
	}

	/**
	 * Sends params as a UTF-8 form body and returns the response lines joined together. It returns
	 * "" on a non-200 status or an I/O error. The connection manager is shut down on every call,
	 * so each request uses a fresh client.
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
				// Line breaks are dropped while appending, e.g. a body of "{" and "}" on two lines
				// comes back as "{}", which still parses as JSON.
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
