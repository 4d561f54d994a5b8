/*
 * Edits one switch of a home-control box: shows its name, mode switches and timer, and pushes
 * changes to the box and to HTTP server scripts. onCreate reads the switch settings from Intent
 * extras and the box connection settings from the local database, then fetches the day-of-week
 * timer flags. Only after that does it register the listeners. Timer changes travel three ways: a
 * command to the box (an MQTT publish, or a direct TCP socket), a form POST that saves them on the
 * server, and an optional cloud copy. Every network call runs synchronously on the UI thread.
 * Fields hold the shared state, so each send uses whatever the last listener or dialog left in
 * them.
 */
package com.obredex.homecontrolv4;

import Database.DatabaseAdapter;

import MQTT.MQTTUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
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
import java.util.Calendar;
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

public class EditSwitch extends Activity{
	/**
	 * Log tag used when a socket exchange with the box throws.
	 */
	protected static final String DEBUG_TAG = "SwitchControl";
	/**
	 * Shared adapter, opened in onCreate only long enough to read the connection rows, then
	 * closed.
	 */
	static DatabaseAdapter db;	
	
	private String fwUsername;
	private String fwSwitchName;
	private String fwSwitchNumber;
	/**
	 * Mode code: "T" for toggle, "WK" for wireless, "*" for neither; sent by UpdateNewSwitchName
	 * and UpdateSwitchToggle and handed back to MainTab on exit.
	 */
	private String fwSwitchToogle;
	/**
	 * Timer enable flag, "ON" or "OFF"; becomes "1"/"0" in the box command and "Y:"/"N:" in the
	 * cloud command.
	 */
	private String fwSWLoop;
	/**
	 * Times are kept as strings, either from the extras or from the TimePicker Integers, and are
	 * sent as they are without zero padding, so 7:05 goes out as "7" and "5".
	 */
	private String fwSWHourON;
	private String fwSWMinON;
	private String fwSWHourOFF;
	private String fwSWMinOFF;
	private String fwSWURL;
	/**
	 * The value "MQTT2" marks a switch on the second box: it selects the "2" topic, MQTT sending
	 * and the Box2 server scripts.
	 */
	private String fwSWPort;
	/**
	 * Filled by displayIPport from the database row; onResume, SaveREM and the timer paths compare
	 * fwCloudStatusControl and fwSwitchPort2 with equals, so the row must supply them.
	 */
	private String fwIDSave;
	private String fwSwitchURL;
	private String fwSwitchPort;
	private String fwSwitchURL2;
	private String fwSwitchPort2;
    private String fwSwitchAdmin;    
    private String fwIRRemote;
    private String fwCloudControl;
    private String fwCloudStatusControl;
    private String fwEnergyMode;
    /**
     * Cloud timer text built by UpdateCloudNewDataTimer, for example "Y:7:5:18:30".
     */
    private String commandCloudTimer;
    private String commandCloudTimerLoop;
	
	/**
	 * Last reply line read from the box after the remote-save command.
	 */
	String REMReadResult ;
	/**
	 * Per-day "1"/"0" flags in the order they are placed in the timer command, Sunday first and
	 * then the use-off flag.
	 */
	private String SunData;
	private String MonData;
	private String TueData;
	private String WedData;
	private String ThuData;
	private String FriData;
	private String SatData;
	private String UseOffData;
	/**
	 * Labels for the ON and OFF times; their visibility follows the timer switch and USEOFF.
	 */
	private TextView ShowCol1;
	private TextView ShowCol2;
	private TextView ShowON;
	private TextView ShowOFF;
	private TextView ShowHourON;
	private TextView ShowMinON;
	private TextView ShowHourOFF;
	private TextView ShowMinOFF;
	
	
	private ImageButton SaveREM;
	private ImageButton DeleteSW;
	public CheckBox checkMON;
	public CheckBox checkTUE;
	public CheckBox checkWED;
	public CheckBox checkTHU;
	public CheckBox checkFRI;
	public CheckBox checkSAT;
	public CheckBox checkSUN;
	public CheckBox checkUseOff;
	/**
	 * Day strings, "ON" or "OFF"; they start as "OFF" and are replaced by the server values in
	 * LoadDOWTimerSave.
	 */
	private String MONDAY = "OFF";
	private String TUESDAY = "OFF";
	private String WEDNESDAY = "OFF";
	private String THURSDAY = "OFF";
	private String FRIDAY = "OFF";
	private String SATURDAY = "OFF";
	private String SUNDAY = "OFF";
	private String USEOFF = "OFF";
	private TextView MON;
	private TextView TUE;
	private TextView WED;
	private TextView THU;
	private TextView FRI;
	private TextView SAT;
	private TextView SUN;
	private TextView USE;
	/**
	 * Filled from Calendar; mMonth is zero-based and mDOW runs from 1 for Sunday to 7 for
	 * Saturday, and SyncRTC sends them in that form.
	 */
	private int mDate;
	private int mMonth;
	private int mYear;
	private int mDOW;
	private int mHour;
	private int mMinute;
	private int mSec;
	/**
	 * Hour counters for the two pickers; they start at mHour and the plus buttons raise them by
	 * one without wrapping back to 0.
	 */
	public int SetMHourOn;
	public int SetMHourOff;
	public Button BtnHonPlus;
	public Button BtnHoffPlus;
	/**
	 * Pickers found in the freshly inflated timer dialog each time the timer button is pressed.
	 */
	TimePicker mPickTimeSWON;
	TimePicker mPickTimeSWOFF;
	
	/**
	 * Socket used only by DirectTCPsendTimerToBox; the remote-save click opens its own local
	 * socket.
	 */
	private Socket socket = null;
	/**
	 * Prefix of the timer command; the switch number and the fields are appended with ':'
	 * separators.
	 */
	private String message = "$XPORTSETSW";
	/**
	 * Clock-sync command built by SyncRTC just before each timer send.
	 */
	private String StringSyncRTC = null;
	/**
	 * "1" or "0" from fwSWLoop; it stays at its previous value, or null, when fwSWLoop is neither
	 * "ON" nor "OFF".
	 */
	private String SendSWLoop = null;
	/**
	 * Topic for publishes and subscriptions, built once in onCreate from the username.
	 */
	String MQTTtopic;
	/**
	 * Broker host used by the MQTT connects in onResume.
	 */
	public static String MQTTServer = "broker.example";
    
	private Switch mySwitch;
	private Button SwitchUpdate;
	private Button SwitchTimer;
	private Switch myTimerSwitch;
	private TextView SwithNumberView;
	private TextView SwithNumberViewSm;
	private EditText EditSWname;
	
	private Switch WRSwitch;

/**
 * Builds the screen, loads state from the extras, the database and the server, and registers every
 * listener. The order matters: the views must be found before setCurrentTimer, the day strings
 * must be loaded before visibility is set, and the initial setChecked calls come before the
 * listeners, so start-up fires no sends or toasts.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // The LAX policy lets the HTTP and socket calls below run on the main thread; without it
	  // Android rejects network access there.
	  StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
	  setContentView(R.layout.edit);
	      
	  // Snapshot of the current time; mHour seeds the timer dialog pickers until SyncRTC refreshes
	  // it.
	  Calendar c = Calendar.getInstance();
		mDate = c.get(Calendar.DAY_OF_MONTH);
		mMonth = c.get(Calendar.MONTH);	
		mYear = c.get(Calendar.YEAR);
		mDOW = c.get(Calendar.DAY_OF_WEEK);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);	
		mSec = c.get(Calendar.SECOND);	
	   
	    SwithNumberView = (TextView)findViewById(R.id.textViewSWNo);
	    SwithNumberViewSm = (TextView)findViewById(R.id.textViewSwNumber);
		EditSWname = (EditText)findViewById(R.id.editTextSWname);
		SwitchUpdate = (Button) findViewById(R.id.buttonNewSWupdate);
		mySwitch = (Switch) findViewById(R.id.ToggleSwitch);
		WRSwitch = (Switch) findViewById(R.id.switchWireless);
		DeleteSW = (ImageButton) findViewById(R.id.imageDeleteSW);
		SwitchTimer = (Button) findViewById(R.id.buttonTimer);
		myTimerSwitch = (Switch) findViewById(R.id.switchTimerSet);
		SaveREM = (ImageButton) findViewById(R.id.imageButtonREM);
		
		
		// All extras are strings; fwSwitchToogle, fwSWLoop and fwSWPort are compared with equals
		// later, so the caller must always supply them.
		fwUsername = getIntent().getStringExtra("Switch_fwUsername");
        fwSwitchName = getIntent().getStringExtra("Switch_Name");
        EditSWname.setText(fwSwitchName);
        
        fwSwitchNumber = getIntent().getStringExtra("Switch_No") ;
        SwithNumberView.setText(fwSwitchNumber);
        SwithNumberViewSm.setText(fwSwitchNumber);
       
        fwSwitchToogle = getIntent().getStringExtra("Switch_Toggle") ;        
        fwSWLoop = getIntent().getStringExtra("Switch_Loop") ;
        fwSWHourON = getIntent().getStringExtra("Switch_HourON") ;  
        fwSWMinON = getIntent().getStringExtra("Switch_MinON") ; 
        fwSWHourOFF = getIntent().getStringExtra("Switch_HourOFF") ; 
        fwSWMinOFF = getIntent().getStringExtra("Switch_MinOFF") ; 
        fwSWURL = getIntent().getStringExtra("Switch_URL") ;  
        fwSWPort = getIntent().getStringExtra("Switch_Port") ;  
	  
  ShowON = (TextView) findViewById(R.id.textView7TT);
  ShowCol1 = (TextView) findViewById(R.id.textView9TT);
  ShowOFF = (TextView) findViewById(R.id.textView11TT);
  ShowCol2 = (TextView) findViewById(R.id.textView13TT);
	
  ShowHourON = (TextView) findViewById(R.id.textHourON);
  ShowMinON = (TextView) findViewById(R.id.textMinON);
  ShowHourOFF = (TextView) findViewById(R.id.textHourOFF);
  ShowMinOFF = (TextView) findViewById(R.id.textMinOFF);
  SUN = (TextView) findViewById(R.id.textViewSUN);
  MON = (TextView) findViewById(R.id.textViewMON);
  TUE = (TextView) findViewById(R.id.textViewTUE);
  WED = (TextView) findViewById(R.id.textViewWED);
  THU = (TextView) findViewById(R.id.textViewTHU);
  FRI = (TextView) findViewById(R.id.textViewFRI);
  SAT = (TextView) findViewById(R.id.textViewSAT);
  USE = (TextView) findViewById(R.id.textViewUSE);
      
  // Called after the four time labels are found, because it writes into them.
  setCurrentTimer();
		
  // The adapter is closed before open so the query always starts from a fresh connection.
  db = new DatabaseAdapter(this);
  db.close();
  db.open();
	// Every row is passed to displayIPport, which overwrites the same fields, so the last row's
	// values are the ones that remain.
	Cursor c2 = db.getAllIPport();
  	if (c2.moveToFirst())
  	{
  		do {          
  			displayIPport(c2);
      		} while (c2.moveToNext());
  	}
  	c2.close();
  	db.close(); 
  	
  	// Any code other than "T" or "WK" unchecks only the toggle switch; the wireless switch keeps
  	// its layout state.
  	if(fwSwitchToogle.equals("T"))
        {
  		mySwitch.setChecked(true);
  		WRSwitch.setChecked(false);
        }
        else if(fwSwitchToogle.equals("WK"))
        {
        	mySwitch.setChecked(false);
        	WRSwitch.setChecked(true);
        }
        else
        {
        	mySwitch.setChecked(false);
        }
  	
  	
//##### MQTT ####################
    if (fwSWPort.equals("MQTT2"))
    {
    	// For a second-box switch the username gets "2" appended before the fixed suffix, so user
    	// "u" publishes under "u2/" and not "u/".
    	MQTTtopic = fwUsername+"2"+"/F1DC132D34B6AAF";
    }
    else
    {
    	MQTTtopic = fwUsername+"/F1DC132D34B6AAF";  
    }
    
    // Checking this switch unchecks the wireless one first. That fires the wireless listener with
    // false, which sets "*", and then the line after sets "T", so the final code is "T". The
    // assignment must stay after the uncheck.
    mySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if(isChecked){
           WRSwitch.setChecked(false);
           fwSwitchToogle = "T";
           
           Toast.makeText(getBaseContext(), 
           		"Toggle Mode ON ", 
           		Toast.LENGTH_SHORT).show();
           
          }else{
           fwSwitchToogle = "*";
           Toast.makeText(getBaseContext(), 
           		"Toggle Mode OFF", 
           		Toast.LENGTH_SHORT).show();
          
          }
        }
       });
    
 // The same rule in reverse: the uncheck of the toggle switch briefly sets "*", then "WK"
 // overwrites it.
 WRSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	   if(isChecked){
		   mySwitch.setChecked(false);
		   fwSwitchToogle = "WK"; //Wireless
		   
		   Toast.makeText(getBaseContext(), 
           		"Wireless Mode ON ", 
           		Toast.LENGTH_SHORT).show();
		  
	   }else{
	   fwSwitchToogle = "*"; // NO
       Toast.makeText(getBaseContext(), 
    		   "Wireless Mode OFF", 
           Toast.LENGTH_SHORT).show();
       
	   }
   }
  });
 
 // Synchronous POST that fills the day strings and flags before they decide label visibility and
 // before any timer send uses them.
 LoadDOWTimerSave(fwSwitchNumber);
 // When the timer is enabled, the ON time and each day label whose string is "ON" are shown; the
 // OFF time and the USE label are shown only when USEOFF is not "OFF".
 if(fwSWLoop.equals("ON"))
	   {
		   myTimerSwitch.setChecked(true);
		   
		   ShowON.setVisibility(View.VISIBLE);
		   ShowCol1.setVisibility(View.VISIBLE);
		   ShowHourON.setVisibility(View.VISIBLE);
		   ShowMinON.setVisibility(View.VISIBLE);
		   		   
		   if (SUNDAY.equals("ON"))
		   {
			   SUN.setVisibility(View.VISIBLE);	
		   }
		   else
		   {
			   SUN.setVisibility(View.INVISIBLE);
		   }
		   
		   if (MONDAY.equals("ON"))
		   {
			   MON.setVisibility(View.VISIBLE);	
		   }
		   else
		   {
			   MON.setVisibility(View.INVISIBLE);
		   }
		   
		   if (TUESDAY.equals("ON"))
		   {
			   TUE.setVisibility(View.VISIBLE);	
		   }
		   else
		   {
			   TUE.setVisibility(View.INVISIBLE);
		   }
		   
		   if (WEDNESDAY.equals("ON"))
		   {
			   WED.setVisibility(View.VISIBLE);	
		   }
		   else
		   {
			   WED.setVisibility(View.INVISIBLE);
		   }
		   
		   if (THURSDAY.equals("ON"))
		   {
			   THU.setVisibility(View.VISIBLE);	
		   }
		   else
		   {
			   THU.setVisibility(View.INVISIBLE);
		   }
		   
		   if (FRIDAY.equals("ON"))
		   {
			   FRI.setVisibility(View.VISIBLE);	
		   }
		   else
		   {
			   FRI.setVisibility(View.INVISIBLE);
		   }
		   
		   if (SATURDAY.equals("ON"))
		   {
			   SAT.setVisibility(View.VISIBLE);	
		   }
		   else
		   {
			   SAT.setVisibility(View.INVISIBLE);
		   }
		   
		   if (USEOFF.equals("OFF"))
		   {
			   ShowOFF.setVisibility(View.INVISIBLE);
			   ShowCol2.setVisibility(View.INVISIBLE);
			   ShowHourOFF.setVisibility(View.INVISIBLE);
			   ShowMinOFF.setVisibility(View.INVISIBLE);
			   USE.setVisibility(View.INVISIBLE);
		   }
		   else
		   {
			   ShowOFF.setVisibility(View.VISIBLE);
			   ShowCol2.setVisibility(View.VISIBLE);
			   ShowHourOFF.setVisibility(View.VISIBLE);
			   ShowMinOFF.setVisibility(View.VISIBLE);
			   USE.setVisibility(View.VISIBLE);
		   }
		   
	   }
	   else
	   {
		   // With the timer disabled only the switch is set; the labels keep their layout
		   // visibility. The listener is not registered yet, so nothing is sent.
		   myTimerSwitch.setChecked(false);
	   }

 // Asks the box to save a remote for this switch. The transport is chosen in the same order as
 // SetDataTimertoBox: a second-box port first, then cloud status "MQTT", otherwise a direct TCP
 // socket.
 SaveREM.setOnClickListener(new OnClickListener() {
	public void onClick(View v) {
		
		if (fwSWPort.equals("MQTT2"))
     	{
			 // Publish, wait 300 ms, subscribe, then read whatever MQTTUtils.SubMessage holds;
			 // only the exact replies "MS,REMSAVE" and "MS,REMFAIL" give a result toast.
			 MQTTUtils.pub(MQTTtopic, 
					 "$XPORTIRSLWR"+fwSwitchNumber+"**"); 
			 try {
				 Thread.sleep(300);
				 MQTTUtils.sub(MQTTtopic);
				 String IRReadState = MQTTUtils.SubMessage;
				 
				 Toast.makeText(getBaseContext(), 
						 "IRReadState = "+IRReadState, 
						 Toast.LENGTH_SHORT).show();
				   if (IRReadState.equals("MS,REMSAVE"))
				   {
					    Toast.makeText(getBaseContext(), "ข้อมูลรีโมทบันทึกแล้ว !!!", 
			 			        Toast.LENGTH_SHORT).show();
				   }
				   if (IRReadState.equals("MS,REMFAIL"))
				   {
					    Toast.makeText(getBaseContext(), "บันทึกข้อมูล รีโมท ไม่สำเร็จ !!!", 
			 			        Toast.LENGTH_SHORT).show();
				   }
						   
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		 
		    
	  }
	else if (fwCloudStatusControl.equals("MQTT"))
    {
		 // Same exchange as the second-box branch, using the topic built from the plain username.
		 MQTTUtils.pub(MQTTtopic, 
				 "$XPORTIRSLWR"+fwSwitchNumber+"**"); 		
				 try {
					 Thread.sleep(300);
					 MQTTUtils.sub(MQTTtopic);
					 String IRReadState = MQTTUtils.SubMessage;
					 
					 Toast.makeText(getBaseContext(), 
							 "IRReadState = "+IRReadState, 
							 Toast.LENGTH_SHORT).show();
					   if (IRReadState.equals("MS,REMSAVE"))
					   {
						    Toast.makeText(getBaseContext(), "ข้อมูลรีโมทบันทึกแล้ว !!!", 
				 			        Toast.LENGTH_SHORT).show();
					   }
					   if (IRReadState.equals("MS,REMFAIL"))
					   {
						    Toast.makeText(getBaseContext(), "บันทึกข้อมูล รีโมท ไม่สำเร็จ !!!", 
				 			        Toast.LENGTH_SHORT).show();
					   }
							   
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			 
	    
	    
    }
	else
	{
		 
		try {
	        // Connects to the box address and port from the database; Integer.valueOf throws on a
	        // non-numeric port, and the catch below then only logs it.
	        Socket socket = new Socket(fwSwitchURL, Integer.valueOf(fwSwitchPort));
	        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
	                socket.getOutputStream())), true);
	        
	        // The TCP form pads the command with asterisks, while the MQTT form ends in two.
	        out.println("$XPORTIRSLWR"+fwSwitchNumber+"********************************");        
	        BufferedReader ReadRemoteResult = new BufferedReader(new InputStreamReader(socket.getInputStream()));        
	        // Reads a single reply line; if the box closes the stream without a line, readLine
	        // gives null, toString throws, and the catch logs it.
	        REMReadResult = ReadRemoteResult.readLine().toString();
	            
	        if (REMReadResult.equals("MS,REMSAVE"))
	        {
	        	 Toast.makeText(getBaseContext(), "ข้อมูลรีโมทบันทึกแล้ว !!!", 
	 			        Toast.LENGTH_SHORT).show();
	        }
	        else if (REMReadResult.equals("MS,REMFAIL"))
	        {
	        	 Toast.makeText(getBaseContext(), "บันทึกข้อมูล รีโมท ไม่สำเร็จ !!!", 
	 			        Toast.LENGTH_SHORT).show();
	        }
	        else
	        {
	        	
	        	 // Any reply other than the two known codes is shown as raw text.
	        	 Toast.makeText(getBaseContext(), REMReadResult, 
			 			        Toast.LENGTH_SHORT).show();
	        }
	                      
	        // Waits 200 ms before closing the reader, the writer and the socket.
	        Thread.sleep(200);
	        ReadRemoteResult.close();
	        out.close();
	        socket.close();
	    } catch (Exception e) {
	        Log.e(DEBUG_TAG, e.toString());
	    }
		
	}
	
	}
	});

// Enabling or disabling the timer updates the labels, sends the timer to the box, saves it on the
// server and, when cloud status is "YES", also saves the cloud copy. It is registered after the
// initial setChecked, so start-up sends nothing.
myTimerSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
   if(isChecked){
	   fwSWLoop = "ON";
	   
	   ShowON.setVisibility(View.VISIBLE);
	   ShowCol1.setVisibility(View.VISIBLE);
	   ShowHourON.setVisibility(View.VISIBLE);
	   ShowMinON.setVisibility(View.VISIBLE);
	   
	   if (SUNDAY.equals("ON"))
	   {
		   SUN.setVisibility(View.VISIBLE);	
	   }
	   else
	   {
		   SUN.setVisibility(View.INVISIBLE);
	   }
	   
	   if (MONDAY.equals("ON"))
	   {
		   MON.setVisibility(View.VISIBLE);	
	   }
	   else
	   {
		   MON.setVisibility(View.INVISIBLE);
	   }
	   
	   if (TUESDAY.equals("ON"))
	   {
		   TUE.setVisibility(View.VISIBLE);	
	   }
	   else
	   {
		   TUE.setVisibility(View.INVISIBLE);
	   }
	   
	   if (WEDNESDAY.equals("ON"))
	   {
		   WED.setVisibility(View.VISIBLE);	
	   }
	   else
	   {
		   WED.setVisibility(View.INVISIBLE);
	   }
	   
	   if (THURSDAY.equals("ON"))
	   {
		   THU.setVisibility(View.VISIBLE);	
	   }
	   else
	   {
		   THU.setVisibility(View.INVISIBLE);
	   }
	   
	   if (FRIDAY.equals("ON"))
	   {
		   FRI.setVisibility(View.VISIBLE);	
	   }
	   else
	   {
		   FRI.setVisibility(View.INVISIBLE);
	   }
	   
	   if (SATURDAY.equals("ON"))
	   {
		   SAT.setVisibility(View.VISIBLE);	
	   }
	   else
	   {
		   SAT.setVisibility(View.INVISIBLE);
	   }
	   
	   if (USEOFF.equals("OFF"))
	   {
		   ShowOFF.setVisibility(View.INVISIBLE);
		   ShowCol2.setVisibility(View.INVISIBLE);
		   ShowHourOFF.setVisibility(View.INVISIBLE);
		   ShowMinOFF.setVisibility(View.INVISIBLE);
		   USE.setVisibility(View.INVISIBLE);
	   }
	   else
	   {
		   ShowOFF.setVisibility(View.VISIBLE);
		   ShowCol2.setVisibility(View.VISIBLE);
		   ShowHourOFF.setVisibility(View.VISIBLE);
		   ShowMinOFF.setVisibility(View.VISIBLE);
		   USE.setVisibility(View.VISIBLE);
	   }
	   
	   
	   // Sends the current times and day flags, even if the dialog has never been opened.
	   SetDataTimertoBox();
	   UpdateNewDataTimer();
	   
	   
	   if(fwCloudStatusControl.equals("YES"))
	   {
		   UpdateCloudNewDataTimer();
	   }
	   
	   
	  Toast.makeText(getBaseContext(), 
             		"Timer Mode ON ", 
             		Toast.LENGTH_SHORT).show();
   }else{
   // Disabling still sends the full command with loop "0" and keeps the stored times, so the box
   // receives the timer as off and not as erased.
   fwSWLoop = "OFF";
   
   ShowON.setVisibility(View.INVISIBLE);
   ShowCol1.setVisibility(View.INVISIBLE);
   ShowOFF.setVisibility(View.INVISIBLE);
   ShowCol2.setVisibility(View.INVISIBLE);
   ShowHourON.setVisibility(View.INVISIBLE);
   ShowMinON.setVisibility(View.INVISIBLE);
   ShowHourOFF.setVisibility(View.INVISIBLE);
   ShowMinOFF.setVisibility(View.INVISIBLE);
   SUN.setVisibility(View.INVISIBLE);
   MON.setVisibility(View.INVISIBLE);
   TUE.setVisibility(View.INVISIBLE);
   WED.setVisibility(View.INVISIBLE);
   THU.setVisibility(View.INVISIBLE);
   FRI.setVisibility(View.INVISIBLE);
   SAT.setVisibility(View.INVISIBLE);
   USE.setVisibility(View.INVISIBLE);
   
   SetDataTimertoBox();
   UpdateNewDataTimer();
   
   if(fwCloudStatusControl.equals("YES"))
   {
	   UpdateCloudNewDataTimer();
   }
   
 Toast.makeText(getBaseContext(), 
            		"Timer Mode OFF", 
            		Toast.LENGTH_SHORT).show();
   }
 }
});
// Rename, then toggle update. On success UpdateNewSwitchName starts MainTab, but startActivity
// does not stop this method, so UpdateSwitchToggle still runs.
SwitchUpdate.setOnClickListener(new OnClickListener() {
	public void onClick(View v) {
		UpdateNewSwitchName();
		UpdateSwitchToggle();
		                     
   }
   });


// One builder is reused for every press; each press inflates a new layout and sets it as the view
// before show.
final AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
SwitchTimer.setOnClickListener(new OnClickListener() {
	public void onClick(View v) {
		

View Viewlayout = inflater.inflate(R.layout.timer,
 (ViewGroup) findViewById(R.id.layout_dialog));

popDialog.setIcon(android.R.drawable.ic_lock_idle_alarm);
popDialog.setTitle("แก้ไขค่าตั้งเวลา");
popDialog.setView(Viewlayout);


mPickTimeSWON = (TimePicker)Viewlayout.findViewById(R.id.timePickerON);
mPickTimeSWOFF = (TimePicker)Viewlayout.findViewById(R.id.timePickerOFF);
mPickTimeSWON.setIs24HourView(true);
mPickTimeSWOFF.setIs24HourView(true);

// Both pickers start at mHour, which is either the onCreate snapshot or the time of the last
// SyncRTC.
SetMHourOn=mHour;
SetMHourOff=mHour;
mPickTimeSWON.setCurrentHour(SetMHourOn);
mPickTimeSWOFF.setCurrentHour(SetMHourOff);

BtnHonPlus =  (Button) Viewlayout.findViewById(R.id.buttonPLHON);
BtnHoffPlus =  (Button) Viewlayout.findViewById(R.id.buttonPLHOFF);
checkSUN = (CheckBox) Viewlayout.findViewById(R.id.checkBoxSUN);
checkMON = (CheckBox) Viewlayout.findViewById(R.id.checkBoxMON);
checkTUE = (CheckBox) Viewlayout.findViewById(R.id.checkBoxTUE);
checkWED = (CheckBox) Viewlayout.findViewById(R.id.checkBoxWED);
checkTHU = (CheckBox) Viewlayout.findViewById(R.id.checkBoxTHU);
checkFRI = (CheckBox) Viewlayout.findViewById(R.id.checkBoxFRI);
checkSAT = (CheckBox) Viewlayout.findViewById(R.id.checkBoxSAT);
checkUseOff = (CheckBox)  Viewlayout.findViewById(R.id.checkBoxUSE);


// Each press adds one hour and pushes it to the picker: from hour 22, three presses pass 25 to
// setCurrentHour, since this counter never wraps.
BtnHonPlus.setOnClickListener(new OnClickListener() {
	public void onClick(View v) {
		
		SetMHourOn +=1;
		mPickTimeSWON.setCurrentHour(SetMHourOn);
		             
    }
    });
 

BtnHoffPlus.setOnClickListener(new OnClickListener() {
	public void onClick(View v) {
		SetMHourOff +=1;
		mPickTimeSWOFF.setCurrentHour(SetMHourOff);
	                    
    }
    });
 

// Binds the day checkboxes to the day strings; it must run after the checkboxes are found in this
// inflated layout.
ShowDOWTimerCheck(); //Check DOW to show TimerBox

// OK copies the picker values into the time strings, refreshes the labels and sends to the box
// only when the timer is enabled. The times, the day strings and, for cloud status "YES", the
// cloud copy are saved every time.
popDialog.setPositiveButton(
        android.R.string.ok,
 new DialogInterface.OnClickListener() {
 public void onClick(DialogInterface dialog, int which) {
	 dialog.dismiss();
	 
	 
	 fwSWHourON = mPickTimeSWON.getCurrentHour().toString();
	 fwSWMinON = mPickTimeSWON.getCurrentMinute().toString();
	 fwSWHourOFF = mPickTimeSWOFF.getCurrentHour().toString();
	 fwSWMinOFF = mPickTimeSWOFF.getCurrentMinute().toString();
	 
	 setCurrentTimer();
	
	 
        if (fwSWLoop.equals("ON")){
        	SetDataTimertoBox();
        	}
        UpdateNewDataTimer();
           
        UpdateDOWsaveTimer(); //Cloud
        if(fwCloudStatusControl.equals("YES"))
         {
      	   UpdateCloudNewDataTimer();
         }
        
       Toast.makeText(getBaseContext(), 
     		   "แก้ไขการตั้งค่าเวลาเรียบร้อย", 
            Toast.LENGTH_SHORT).show();
 }
 })
 .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
 {
         	
         public void onClick(DialogInterface dialog, int id) 
         {
              // Cancel discards the picker values, but day checkbox clicks have already changed
              // the day strings and flags, and those changes are not rolled back.
              dialog.cancel();
         }
 });
popDialog.create();
popDialog.show();

  	                   
}
});

// Deletion goes through a confirmation dialog before any server call.
DeleteSW.setOnClickListener(new OnClickListener() {
	public void onClick(View v) 
	{   
		AlertTwoButton();
     
		}
	});
}

/**
 * Connects to the broker and subscribes to MQTTtopic, which onCreate has already built. For cloud
 * status "MQTT" the client name is the username; for a second port of "MQTT2" it is the username
 * plus "2". Both connects run when both conditions hold.
 */
@Override
public void onResume() {
super.onResume();

if (fwCloudStatusControl.equals("MQTT"))
{
   		
		if(MQTTUtils.connect(MQTTServer, fwUsername))
		{
		      MQTTUtils.sub(MQTTtopic);
		} 
		else
		{              			      
		  Toast.makeText(getBaseContext(), 
				  "ไม่สามารถเข้าระบบ MQTT Server", 
		          Toast.LENGTH_SHORT).show();
		}
}

if (fwSwitchPort2.equals("MQTT2"))
{
	String MQTTName2box = fwUsername+"2";
	if(MQTTUtils.connect(MQTTServer, MQTTName2box))
	{
	      MQTTUtils.sub(MQTTtopic);
	      Toast.makeText(getBaseContext(), 
	    		  MQTTName2box+" เข้าระบบ MQTT Server สำเร็จ ", 
	        Toast.LENGTH_SHORT).show();
	}
	else
    {              			      
        Toast.makeText(getBaseContext(), 
        		   "ไม่สามารถเข้าระบบ MQTT Server", 
        		    Toast.LENGTH_SHORT).show();
    }	
}		


   
}

  /**
   * Converts the loop flag, refreshes the clock-sync command, then picks the transport. A
   * second-box switch or cloud status "MQTT" publishes over MQTT; anything else uses a TCP socket.
   */
  protected void SetDataTimertoBox()
   {
	 if (fwSWLoop.equals("ON"))
		{
				SendSWLoop ="1";
		}
		else if(fwSWLoop.equals("OFF"))
		{
			SendSWLoop ="0";
		}
		
		
		SyncRTC();
		
		
		if (fwSWPort.equals("MQTT2"))
		{
			PublicTimerToBox();
		}			
		else if (fwCloudStatusControl.equals("MQTT"))
        {
			PublicTimerToBox();   
		}
		else
		{        
			DirectTCPsendTimerToBox();
		}

}
  /**
   * Opens a new socket per send, writes the clock sync, waits 1000 ms, writes the timer command,
   * then waits 500 ms before closing. For switch 3, ON 7:05, OFF 18:30, timer on, Monday and
   * Wednesday only, use-off off, the second line is
   * "$XPORTSETSW3:ON:7:5:OFF:18:30:1:0:1:0:1:0:0:0:0:*".
   */
  private void DirectTCPsendTimerToBox() 
  {
	  try{
	            
		  		socket = new Socket(fwSwitchURL, Integer.valueOf(fwSwitchPort));

		  		PrintWriter out = new PrintWriter(new BufferedWriter(
		                new OutputStreamWriter(socket.getOutputStream())),
		                true);      
		        out.println(StringSyncRTC);
		        Thread.sleep(1000);

		        // The eight flags after the loop value are Sunday through Saturday and then
		        // use-off, each "1" or "0".
		        out.println(message+fwSwitchNumber+":"+"ON:"+fwSWHourON+":"+fwSWMinON+":"+"OFF:"+fwSWHourOFF+":"+fwSWMinOFF+":"+SendSWLoop+":"+SunData+":"+MonData+":"+TueData+":"+WedData+":"+ThuData+":"+FriData+":"+SatData+":"+UseOffData+":*"); //Day of week flags Sunday..Saturday, 0=off,1=On
	            Thread.sleep(500);

		        out.close();
		        socket.close();	  		        
		    }catch (Exception e) {
		        Log.e(DEBUG_TAG, e.toString());
		    }
   
  }

/**
 * The MQTT form publishes only the timer command, without the clock sync, with the same 1000 ms
 * and 500 ms pauses around it; an interrupted sleep is printed and the publish still happens.
 */
private void PublicTimerToBox() 
{
	 try {
		Thread.sleep(1000);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	 
	 MQTTUtils.pub(MQTTtopic, 
			 message+fwSwitchNumber+":"+"ON:"+fwSWHourON+":"+fwSWMinON+":"+"OFF:"+fwSWHourOFF+":"+fwSWMinOFF+":"+SendSWLoop+":"+SunData+":"+MonData+":"+TueData+":"+WedData+":"+ThuData+":"+FriData+":"+SatData+":"+UseOffData+":*"); //Day of week flags Sunday..Saturday, 0=off,1=On    		    	         
 
	 try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	
}
  
  /**
   * Refreshes the time fields and builds "$XPORTSYNRTC:" followed by day, month, year, weekday,
   * hour, minute and second. The month is Calendar's zero-based value, so the first month goes out
   * as 0 and the twelfth as 11; no field is zero padded.
   */
  private void SyncRTC()
    {
	  Calendar c = Calendar.getInstance();
		mDate = c.get(Calendar.DAY_OF_MONTH);
		mMonth = c.get(Calendar.MONTH);	
		mYear = c.get(Calendar.YEAR);
		mDOW = c.get(Calendar.DAY_OF_WEEK);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);	
		mSec = c.get(Calendar.SECOND);	
		
		StringSyncRTC = "$XPORTSYNRTC:"+mDate+":"+mMonth+":"+mYear+":"+mDOW+":"+mHour+":"+mMinute+":"+mSec+":*";
		
    }
    /**
     * Copies the four time strings into the labels; it runs at start-up and after the dialog's OK.
     */
    private void setCurrentTimer()
    {
    	ShowHourON.setText(fwSWHourON);
    	ShowMinON.setText(fwSWMinON);
    	ShowHourOFF.setText(fwSWHourOFF);
    	ShowMinOFF.setText(fwSWMinOFF);
    }

    /**
     * For each day, the checkbox is set from its string and the string is normalised: anything but
     * "OFF" becomes "ON" with flag "1". Each click flips the string and the flag instead of
     * reading isChecked, so box and field stay in step only because this method first makes them
     * equal.
     */
    private void ShowDOWTimerCheck()
{
	if (SUNDAY.equals("OFF"))
	{
		checkSUN.setChecked(false);
		SunData = "0";
		SUNDAY = "OFF";
		
	}
	else
	{
		checkSUN.setChecked(true);
		SunData = "1";
		SUNDAY = "ON";
	}
	
	 checkSUN.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	if (SUNDAY.equals("OFF"))
				{
					SUNDAY = "ON";
					SunData = "1";
				}
		    	else
		    	{
		    		SUNDAY = "OFF";
		    		SunData = "0";
		    	}
		    }
		});	
	 
	 if (MONDAY.equals("OFF"))
		{
			checkMON.setChecked(false);
			MonData = "0";
			MONDAY = "OFF";
		}
		else
		{
			checkMON.setChecked(true);
			MonData = "1";
			MONDAY = "ON";
		}
		
		 checkMON.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			    	if (MONDAY.equals("OFF"))
					{
			    		MONDAY = "ON";
			    		MonData = "1";
					}
			    	else
			    	{
			    		MONDAY = "OFF";
			    		MonData = "0";
			    	}
			    }
			});	
		 
		 
	 if (TUESDAY.equals("OFF"))
		{
			checkTUE.setChecked(false);
			TueData = "0";
			TUESDAY = "OFF";
		}
		else
		{
			checkTUE.setChecked(true);
			TueData = "1";
			TUESDAY = "ON";
		}
		
		 checkTUE.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			    	if (TUESDAY.equals("OFF"))
					{
			    		TUESDAY = "ON";
			    		TueData = "1";
					}
			    	else
			    	{
			    		TUESDAY = "OFF";
			    		TueData = "0";
			    	}
			    }
			});	
		
		 if (WEDNESDAY.equals("OFF"))
			{
				checkWED.setChecked(false);
				WedData = "0";
				WEDNESDAY = "OFF";
			}
			else
			{
				checkWED.setChecked(true);
				WedData = "1";
				WEDNESDAY = "ON";
			}
			
			 checkWED.setOnClickListener(new OnClickListener() {
				    public void onClick(View v) {
				    	if (WEDNESDAY.equals("OFF"))
						{
				    		WEDNESDAY = "ON";
				    		WedData = "1";
						}
				    	else
				    	{
				    		WEDNESDAY = "OFF";
				    		WedData = "0";
				    	}
				    }
				});	
		 
		 if (THURSDAY.equals("OFF"))
			{
				checkTHU.setChecked(false);
				ThuData = "0";
				THURSDAY = "OFF";
			}
			else
			{
				checkTHU.setChecked(true);
				ThuData = "1";
				THURSDAY = "ON";
			}
			
			 checkTHU.setOnClickListener(new OnClickListener() {
				 public void onClick(View v) {
					 if (THURSDAY.equals("OFF"))
						{
						 	THURSDAY = "ON";
				    		ThuData = "1";
						}
					 else
					 {
						 THURSDAY = "OFF";
						 ThuData = "0";
					 }
			        }
				});	 
			 
			 if (FRIDAY.equals("OFF"))
				{
					checkFRI.setChecked(false);
					FriData = "0";
					FRIDAY = "OFF";
				}
				else
				{
					checkFRI.setChecked(true);
					FriData = "1";
					FRIDAY = "ON";
				}
				
				 checkFRI.setOnClickListener(new OnClickListener() {
					    public void onClick(View v) {
					    	if (FRIDAY.equals("OFF"))
							{
					    		FRIDAY = "ON";
					    		FriData = "1";
							}
					    	else
					    	{
					    		FRIDAY = "OFF";
					    		FriData = "0";
					    	}
					    }
					});	
				 
				 if (SATURDAY.equals("OFF"))
					{
						checkSAT.setChecked(false);
						SatData = "0";
						SATURDAY = "OFF";
					}
					else
					{
						checkSAT.setChecked(true);
						SatData = "1";
						SATURDAY = "ON";
					}
					
					 checkSAT.setOnClickListener(new OnClickListener() {
						 public void onClick(View v) {
							 if (SATURDAY.equals("OFF"))
								{
								 	SATURDAY = "ON";
						    		SatData = "1";
								}
							 else
							 {
								 SATURDAY = "OFF";
								 SatData = "0";
							 }
					        }
						});	
					 
					 // The use-off box follows the same flip pattern; its flag decides whether the
					 // OFF time labels are shown when the timer is enabled.
					 if (USEOFF.equals("OFF"))
						{
							checkUseOff.setChecked(false);
							UseOffData = "0";
							USEOFF = "OFF";
						}
						else
						{
							checkUseOff.setChecked(true);
							UseOffData = "1";
							USEOFF = "ON";
						}
						
						 checkUseOff.setOnClickListener(new OnClickListener() {
							 public void onClick(View v) {
								 if (USEOFF.equals("OFF"))
									{
										USEOFF = "ON";
								    	UseOffData = "1";
									}
								 else
								 {
									 USEOFF = "OFF";
									 UseOffData = "0";
								 }
						        }
							});					               
}
    
    /**
     * Posts the user and switch number to the script for this box and reads the keys SUN to SAT
     * and USEOFF. If the reply is empty or not JSON, the strings keep their previous values; a
     * missing key stops the keys after it from being read.
     */
    private void LoadDOWTimerSave(String SWNumber)
  {
	String url;
	if (fwSWPort.equals("MQTT2")){
    	 url = "http://homeserver.example/homecontrol/GetSwitchDOWInfoBox2.php";
    }
	else{
    	 url = "http://homeserver.example/homecontrol/GetSwitchDOWInfo.php";
     }
  List<NameValuePair> params = new ArrayList<NameValuePair>();
  params.add(new BasicNameValuePair("sUser", fwUsername));
  params.add(new BasicNameValuePair("sSWCommandNumber", SWNumber));

  String resultServer  = getHttpPost(url,params); 

  JSONObject c;
	try {
		c = new JSONObject(resultServer);
		
		SUNDAY = c.getString("SUN");
		MONDAY = c.getString("MON");	
		TUESDAY = c.getString("TUE");	
		WEDNESDAY = c.getString("WED");
		THURSDAY = c.getString("THU");
		FRIDAY = c.getString("FRI");
		SATURDAY = c.getString("SAT");
		USEOFF = c.getString("USEOFF");
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
  
  // Flags are derived so that only the exact string "OFF" gives "0"; any other server value, such
  // as "1", gives "1".
  if (SUNDAY.equals("OFF"))
	{	
		SunData = "0";
	}
  else
  {
	  SunData = "1";
  }
  if (MONDAY.equals("OFF"))
	{	
		MonData = "0";
	}
  else
  {
	  MonData = "1";
  }
  if (TUESDAY.equals("OFF"))
  {	
	TueData = "0";
  }
  else
  {
	 TueData = "1";
  }
  if (WEDNESDAY.equals("OFF"))
  {	
	WedData = "0";
  }
  else
  {
	  WedData = "1";
  }
  if (THURSDAY.equals("OFF"))
  {	
	ThuData = "0";
  }
  else
  {
	 ThuData = "1";
  }
  if (FRIDAY.equals("OFF"))
  {	
	FriData = "0";
  }
  else
  {
	  FriData = "1";
  }
  if (SATURDAY.equals("OFF"))
  {	
	SatData = "0";
  }
  else
  {
	  SatData = "1";
  }
  if (USEOFF.equals("OFF"))
  {	
	UseOffData = "0";
  }
  else
  {
	  UseOffData = "1";
  }
  
  
  }
    /**
     * Saves the edited name and the mode code. A StatusID of "0", or a reply that failed to parse
     * and left the default "0", shows the Error text in a dialog; any other StatusID shows a toast
     * and returns to MainTab.
     */
    private void UpdateNewSwitchName()
    {
    	AlertDialog.Builder ad=new AlertDialog.Builder(this);
       	ad.setTitle("Error! ");  
       	ad.setIcon(android.R.drawable.btn_star_big_on);
       	ad.setPositiveButton("Close",null); 

   	 	/*** Default Value ***/
   	 
   		String strStatusID = "0";
   		String strError = "Unknow Status!";
   		String url;
   		
   		if (fwSWPort.equals("MQTT2")){
        	 url = "http://homeserver.example/homecontrol/updateSwitchNameBox2.php";
        }
		else{
        	 url = "http://homeserver.example/homecontrol/updateSwitchName.php";
         }
   		
   		 List<NameValuePair> params = new ArrayList<NameValuePair>();
   		 params.add(new BasicNameValuePair("sUser", fwUsername));
   		 params.add(new BasicNameValuePair("sSWName", EditSWname.getText().toString()));
   		 params.add(new BasicNameValuePair("sSWCommandNumber", fwSwitchNumber));
   		 params.add(new BasicNameValuePair("sSWToggle", fwSwitchToogle));

   		 String resultServer  = getHttpPost(url,params); 
        
   		 JSONObject c;
			try 
			{
				c = new JSONObject(resultServer);
				strStatusID = c.getString("StatusID");
				strError = c.getString("Error");    
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
   	
         if(strStatusID.equals("0"))
         {	  
        	 ad.setMessage(strError);
             ad.show();
         }
         else
         {
        	 Toast.makeText(getBaseContext(), "บันทึกข้อมูลสำเร็จ", 
    		        Toast.LENGTH_SHORT).show();
    	   	
    		exit_This_Activity();
         }
    }
    /**
     * Saves the loop flag and the four times on the server; only a failure is reported, and
     * success is silent.
     */
    private void UpdateNewDataTimer()
    {
    	AlertDialog.Builder ad=new AlertDialog.Builder(this);
       	ad.setTitle("Error! ");  
       	ad.setIcon(android.R.drawable.btn_star_big_on);
       	ad.setPositiveButton("Close",null); 

   	 	/*** Default Value ***/
   	 
   		String strStatusID = "0";
   		String strError = "Unknow Status!";
   		String url;
   		
   		if (fwSWPort.equals("MQTT2")){
        	 url = "http://homeserver.example/homecontrol/UpdateNewDataTimerBox2.php";
        }
		else{
        	 url = "http://homeserver.example/homecontrol/UpdateNewDataTimer.php";
         }
   		
   		 List<NameValuePair> params = new ArrayList<NameValuePair>();
   		 params.add(new BasicNameValuePair("sUser", fwUsername));
   		 params.add(new BasicNameValuePair("sSWCommandNumber", fwSwitchNumber));
   		 params.add(new BasicNameValuePair("sSWLoop", fwSWLoop));
   		 params.add(new BasicNameValuePair("sSWHourON", fwSWHourON));
   		 params.add(new BasicNameValuePair("sSWMinON", fwSWMinON));
   		 params.add(new BasicNameValuePair("sSWHourOFF", fwSWHourOFF));
   		 params.add(new BasicNameValuePair("sSWMinOFF", fwSWMinOFF));
   		 
   		 String resultServer  = getHttpPost(url,params); 
        
   		 JSONObject c;
		try {
			c = new JSONObject(resultServer);
			strStatusID = c.getString("StatusID");
			strError = c.getString("Error");
			
			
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
     * Saves the day strings as "ON"/"OFF" rather than as 1/0 flags; the StatusID and Error are
     * read but not used, so a failure here is not shown.
     */
    private void UpdateDOWsaveTimer()
    {
    	    	
    	String url;
   		if (fwSWPort.equals("MQTT2")){
        	 url = "http://homeserver.example/homecontrol/UpdateDOWSaveTimerBox2.php";
        }
		else{
        	 url = "http://homeserver.example/homecontrol/UpdateDOWSaveTimer.php";
         }

   		 
   		 List<NameValuePair> params = new ArrayList<NameValuePair>();
   		 params.add(new BasicNameValuePair("sUser", fwUsername));
   		 params.add(new BasicNameValuePair("sSWCommandNumber", fwSwitchNumber));
   		 params.add(new BasicNameValuePair("sSUN", SUNDAY));
   		 params.add(new BasicNameValuePair("sMON", MONDAY));
   		 params.add(new BasicNameValuePair("sTUE", TUESDAY));
   		 params.add(new BasicNameValuePair("sWED", WEDNESDAY));
   		 params.add(new BasicNameValuePair("sTHU", THURSDAY));
   		 params.add(new BasicNameValuePair("sFRI", FRIDAY));
   		 params.add(new BasicNameValuePair("sSAT", SATURDAY));
   		 params.add(new BasicNameValuePair("sUseOff", USEOFF));
   		 
   		 String resultServer  = getHttpPost(url,params); 
        
   		 JSONObject c;
		try {
			c = new JSONObject(resultServer);
			c.getString("StatusID");
			c.getString("Error");
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
   	
                  
    }
    /**
     * Posts the cloud ID, the switch number and the cloud timer text to the cloud script, which is
     * the same for both boxes. The loop flag becomes "Y:" or "N:" and the times are joined with
     * ':', so loop on with 7:05 to 18:30 gives "Y:7:5:18:30".
     */
    private void UpdateCloudNewDataTimer()
    {
    	
    // Cloud timer command: LOOP:HON:MON:HOFF:MOFF (LOOP is Y or N)
   		
   	String strStatusID = "0";
   		
 	String url = "http://cloudbox.example/updateCloudTimer.php";   		
   		 List<NameValuePair> params = new ArrayList<NameValuePair>();
   		 params.add(new BasicNameValuePair("sCloudID", fwCloudControl));
   		 params.add(new BasicNameValuePair("sSWCommandNumber", fwSwitchNumber));   		 
   		 if (fwSWLoop.equals("ON"))
   		 {
   			commandCloudTimerLoop = "Y:";	   			
   		 }
		 else
		 {
			 commandCloudTimerLoop = "N:";
		 }
   		 commandCloudTimer = commandCloudTimerLoop+fwSWHourON+":"+
   				 			fwSWMinON+":"+
   				 			fwSWHourOFF+":"+
   				 			fwSWMinOFF;
   		 params.add(new BasicNameValuePair("sSWCloudTimer", commandCloudTimer));
   		 	
   		 String resultServer  = getHttpPost(url,params); 
        
   		 JSONObject c;
		try {
			c = new JSONObject(resultServer);
			strStatusID = c.getString("StatusID");
			c.getString("Error");
			
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
   	
         // Only success gives a toast; a "0" or unparsed reply is silent.
         if(!strStatusID.equals("0"))
         {	  
        	 Toast.makeText(getBaseContext(), "การตั้งเวลา ใน Mode Cloud Control สำเร็จ!!!", 
     		        Toast.LENGTH_SHORT).show();
         }
         
    }
    
    /**
     * Posts the mode code under the cloud ID whatever the cloud status is; only a non-"0" StatusID
     * is reported.
     */
    private void UpdateSwitchToggle()
    {
   	 	/*** Default Value ***/
   	 
   		String strStatusID = "0";
   		String url = "http://homeserver.example/updateSWToggle.php";
   		
   		 List<NameValuePair> params = new ArrayList<NameValuePair>();
   		 params.add(new BasicNameValuePair("sCloudID", fwCloudControl));
   		 params.add(new BasicNameValuePair("sSWCommandNumber", fwSwitchNumber));
   		 params.add(new BasicNameValuePair("sSWState", fwSwitchToogle));

   		 String resultServer  = getHttpPost(url,params); 
        
   		 JSONObject c;
			try 
			{
				c = new JSONObject(resultServer);
				strStatusID = c.getString("StatusID");
				c.getString("Error");    
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
   	
			 if(!strStatusID.equals("0"))
	         {	  
	        	 Toast.makeText(getBaseContext(), "อัพเดท SW Toggle Mode ใน Cloud Control สำเร็จ!!!", 
	    		        Toast.LENGTH_SHORT).show();
	         }
   
    }
    /**
     * Starts MainTab with the user, the box settings from the database and the current mode code,
     * so the list screen sees the edited mode.
     */
    private void exit_This_Activity()
    {
        Intent newActivity = new Intent(this, MainTab.class);
        newActivity.putExtra("UserName",  fwUsername);
        newActivity.putExtra("UserSQliteID", fwIDSave);
        newActivity.putExtra("UserBoxURL",  fwSwitchURL);
        newActivity.putExtra("UserBoxPort", fwSwitchPort);
        newActivity.putExtra("UserBoxURL2", fwSwitchURL2);
        newActivity.putExtra("UserBox2Port", fwSwitchPort2);
        newActivity.putExtra("UserAdmin",  fwSwitchAdmin);
        newActivity.putExtra("Switch_Toggle",  fwSwitchToogle);
        newActivity.putExtra("IRRemote",  fwIRRemote);
        newActivity.putExtra("CloudIDControl",  fwCloudControl);
        newActivity.putExtra("CloudStatusControl",  fwCloudStatusControl);
        newActivity.putExtra("EnergyMode",  fwEnergyMode);
        startActivity(newActivity);
     }
    /**
     * Removes the switch's status record on the server and returns true only when StatusID is not
     * "0". On failure it shows the server's Error text, or the default text when the reply did not
     * parse.
     */
    public boolean DeleteSWStatus(String Username,String SWStatus)
    {	
    	boolean deleted = false;
    	AlertDialog.Builder ad=new AlertDialog.Builder(this);
    	ad.setTitle("Error! ");  
    	ad.setIcon(android.R.drawable.btn_star_big_on);
    	ad.setPositiveButton("Close",null); 

	 	/*** Default Value ***/
	 
		String strStatusID = "0";
		String strError = "Unknow Status!";
		
		String url;
   		if (fwSWPort.equals("MQTT2")){
        	 url = "http://homeserver.example/homecontrol/DeleteSwitchStatusBox2.php";
        }
		else{
        	 url = "http://homeserver.example/homecontrol/DeleteSwitchStatus.php";
         }
		
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("sUser", Username));
		 params.add(new BasicNameValuePair("sSWCommandNumber", SWStatus));
		 
		 String resultServer  = getHttpPost(url,params); 
		 
		 JSONObject c;
		 
		try {
			c = new JSONObject(resultServer);
			strStatusID = c.getString("StatusID");
			strError = c.getString("Error");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

       if(strStatusID.equals("0"))
       {	  
      	 ad.setMessage(strError);
           ad.show();
       }
       else
       {
      	Toast.makeText(this, "Delete Switch "+SWStatus+" Successful", 
         Toast.LENGTH_SHORT).show();	
      	deleted = true;
       }
       
     return deleted;
      
    }
    
    /**
     * Removes the switch from the account using the key sSWNumber, unlike the other calls, which
     * use sSWCommandNumber; it returns false on a "0" or unparsed StatusID.
     */
    public boolean DeleteSwitchAccount(String GetUserName, String text_SW_NO)
    {
    	boolean deleted;
		  
		  AlertDialog.Builder ad=new AlertDialog.Builder(this);
		    	ad.setTitle("Error! ");  
		    	ad.setIcon(android.R.drawable.btn_star_big_on);
		    	ad.setPositiveButton("Close",null); 
		
			 	/*** Default Value ***/
			 
				String strStatusID = "0";
				String strError = "Unknow Status!";
				
				String url;
		   		if (fwSWPort.equals("MQTT2")){
		        	 url = "http://homeserver.example/homecontrol/DeleteSwitchAccountBox2.php";
		        }
				else{
		        	 url = "http://homeserver.example/homecontrol/DeleteSwitchAccount.php";
		         }
				
				 List<NameValuePair> params = new ArrayList<NameValuePair>();
				 params.add(new BasicNameValuePair("sUser", GetUserName));
				 params.add(new BasicNameValuePair("sSWNumber", text_SW_NO));

				 String resultServer  = getHttpPost(url,params); 
					
				 JSONObject c;
				 
				try {
					c = new JSONObject(resultServer);
					strStatusID = c.getString("StatusID");
					strError = c.getString("Error");
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		
		       if(strStatusID.equals("0"))
		       {	  
		      	 ad.setMessage(strError);
		           ad.show();
		           
		           deleted = false;
		       
		       }
		       else
		       {
		      	deleted = true;
		       }
    	return deleted;
    }
    /**
     * Form-encodes the parameters as UTF-8, POSTs them with a new client, and joins the body lines
     * without line breaks. A non-200 status or an I/O error gives an empty string, which the
     * callers' JSONObject rejects, so they keep their defaults.
     */
    public String getHttpPost(String url,List<NameValuePair> params) 
    {
    	 StringBuilder str = new StringBuilder();
    	 HttpClient client = new DefaultHttpClient();  
    	 HttpPost httpPost = new HttpPost(url);

    		try{
    			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
    			HttpResponse response = client.execute(httpPost);
    			StatusLine statusLine = response.getStatusLine();
    			int statusCode = statusLine.getStatusCode();

    			if(statusCode==200){  
    				
    				HttpEntity entity = response.getEntity();
    				InputStream content = entity.getContent();
    				
    				BufferedReader reader = new BufferedReader(
    		    		new InputStreamReader(content));
    				    	
    				 String line;
					while ((line = reader.readLine()) != null) 
					{
					  str.append(line);
					}
    				
    			}else{
    				Log.e("Log", "Failed to download result..");
    			}

    		} 
    		catch(ClientProtocolException e) 
    		{
    			e.printStackTrace();
    		}
    		catch(IOException e) 
    		{
    			e.printStackTrace();
    		}
    		// The connection manager is shut down after every call, because each call creates its
    		// own client.
    		client.getConnectionManager().shutdown();
    		return str.toString();
    }
    
	/**
	 * Maps columns by index: 0 is the row ID and 3 to 11 are the box addresses, ports and flags;
	 * columns 1 and 2 are not read.
	 */
	public void displayIPport(Cursor c) {
		fwIDSave = c.getString(0);
		fwSwitchURL = c.getString(3);
		fwSwitchPort = c.getString(4);
		fwSwitchURL2 = c.getString(5);			
		fwSwitchPort2 = c.getString(6);	
	    fwSwitchAdmin = c.getString(7); 
	    fwIRRemote = c.getString(8); 
	    fwCloudControl = c.getString(9); 
	    fwCloudStatusControl = c.getString(10); 
	    fwEnergyMode = c.getString(11);
  
  }
    
    /**
     * On confirm, the account entry is deleted first and the status record only if that succeeds;
     * the screen returns to MainTab only when both report success. Each failure has its own toast.
     */
    public void AlertTwoButton() 
	{
		AlertDialog.Builder TwoButton = new AlertDialog.Builder(this);
		TwoButton.setTitle("Delete Switch");
		
		TwoButton.setMessage("ยืนยันคำสั่ง ลบ สวิตช์");
		TwoButton.setPositiveButton("ตกลง",
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,
							int which) 
							{	
							 if (DeleteSwitchAccount(fwUsername, fwSwitchNumber))
		  						{	
								 if (DeleteSWStatus(fwUsername, fwSwitchNumber))
								 {		
								   exit_This_Activity();	
								 }
								 else
								 {
									Toast.makeText(EditSwitch.this, "DeleteSWStatus Error", Toast.LENGTH_SHORT).show();		
								 }
						    	 	
						    	}
								else
		     					{
		     					Toast.makeText(EditSwitch.this, "ClearAllSwitchData Error", Toast.LENGTH_SHORT).show();	
		     					}
							
							}
				});
		// The cancel handler does nothing, and the dialog closes on its own.
		TwoButton.setNegativeButton("ยกเลิก",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) 
					{

					}
				});
		TwoButton.show();
	}


/**
 * The back key is routed to onBackPressed; false is returned for every key, including back.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        onBackPressed();
    }
    return false;
}
/**
 * The superclass call finishes this Activity, and MainTab is then started with the current
 * settings.
 */
@Override
public void onBackPressed() {
    super.onBackPressed();
    exit_This_Activity();
}

/**
 * Holds the "Y:" or "N:" prefix from the last UpdateCloudNewDataTimer call, which overwrites it
 * every time.
 */
public String getCommandCloudTimerLoop() {
	return commandCloudTimerLoop;
}

public void setCommandCloudTimerLoop(String commandCloudTimerLoop) {
	this.commandCloudTimerLoop = commandCloudTimerLoop;
}
}
