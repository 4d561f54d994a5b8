/*
 * Shows energy meter readings (volts, amps, watts, energy) fetched over MQTT. onCreate reads the
 * user and connection extras from the launching intent and, when the cloud mode is "MQTT",
 * connects to the broker on a topic made of the user name and a fixed suffix, subscribes and does
 * a first read. Each read, from onCreate or the refresh button, publishes a request, waits, then
 * takes the static MQTTUtils.SubMessage as the reply and parses it into the four views. Back opens
 * a confirm dialog whose OK returns to MainActivity.
 */
package com.obredex.homecontrolv4;

import MQTT.MQTTUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AddEnergyMeter extends Activity {
	
	private TextView EnergyView = null;
	private TextView WattView = null;
	private TextView VoltView = null;
	private TextView AmpView = null;
	
	private Button ReadEnergyData;
	private String getUser;
	private String fwIDSave;
	private String fwSwitchURL;
	private String fwSwitchPort;
	private String fwCloudStatusControl;
	
	/**
	 * Assigned only in the MQTT branch of onCreate; every read publishes to this topic.
	 */
	public String MQTTtopic;
	 public static  String MQTTServer = "broker.example";
	 /**
	  * Holds the last reply read by ReadEnergyData and is reset to empty before each request.
	  */
	 public String MQTTRecieve;
	 
@Override
protected void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	setContentView(R.layout.energymeter);
	
	// -------------- Volt Amp Wath Energy Value -----------//
	EnergyView = (TextView) findViewById(R.id.textViewEnergy);
	WattView = (TextView) findViewById(R.id.textViewWatt);
	VoltView = (TextView) findViewById(R.id.textViewVolt);
	AmpView = (TextView) findViewById(R.id.textViewAmp);
	// -------------- btnRefresh -----------//
	ReadEnergyData = (Button) findViewById(R.id.btnReadEmeter);
	
	Intent intent =getIntent();
	getUser = intent.getStringExtra("UserName");
	fwIDSave = intent.getStringExtra("UserSQliteID");
	fwSwitchURL = intent.getStringExtra("UserBoxURL");
	fwSwitchPort = intent.getStringExtra("UserBoxPort");
	fwCloudStatusControl = intent.getStringExtra("CloudStatusControl");
	
	// equals is called on the extra, so the intent must carry "CloudStatusControl"; any other
	// value skips connecting and the first read.
	if(fwCloudStatusControl.equals("MQTT")){
	 MQTTtopic = getUser +"/"+ "F1DC132D34B6AAF";
	 if(MQTTUtils.connect(MQTTServer, MQTTtopic))
		  {
			  MQTTUtils.sub(MQTTtopic);
			  Toast.makeText( getBaseContext(),
	    				"เข้าระบบ MQTT Server สำเร็จ",
	    					Toast.LENGTH_SHORT).show();
			  ReadEnergyData("$MQTTYEMETERRD*");
		  }
		  else{
			  Toast.makeText( getBaseContext(),
	    				"ไม่สามารถเข้าระบบ MQTT Server",
	    					Toast.LENGTH_SHORT).show();
			  }
	}
	
	ReadEnergyData.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				ReadEnergyData("$MQTTYEMETERRD*");
			  Toast.makeText( getBaseContext(),
	    				"ข้อมูล Energy Meter Update ล่าสุด",
	    					Toast.LENGTH_SHORT).show();
				}
			}); 
		}
	
	/**
	 * Runs on the calling thread, which is the UI thread for both callers, so the 500 ms sleep
	 * blocks the screen while the device gets time to answer before SubMessage is read.
	 */
	private void ReadEnergyData(String MQTTpublishMessage) {

		MQTTRecieve = "";
		

	  MQTTUtils.pub(MQTTtopic,MQTTpublishMessage);
		
		
		try {
			Thread.sleep(500);
			MQTTUtils.sub(MQTTtopic);
			MQTTRecieve = MQTTUtils.SubMessage;
			

			// A reply identical to the request text is treated as no answer and reported as a
			// failed read.
			if(MQTTRecieve.equals("$MQTTYEMETERRD*")){
				Toast.makeText( getBaseContext(),
      				"ไม่สามารถอ่านข้อมูลจากระบบได้",
      					Toast.LENGTH_SHORT).show();
			}
			else{
				String[] MQTTSwitchState= MQTTRecieve.split(",");
				
				// Example: the reply "$EMETER,230.1,0.52,119,8.4" splits into five fields, and
				// substring(1,7) of "$EMETER" is "EMETER", so the views get 230.1, 0.52, 119 and
				// 8.4. The first character is not checked, and the length test keeps substring
				// from throwing on a short first field. A reply that fails any test leaves the
				// views unchanged.
				if(MQTTSwitchState.length >= 5
						&& MQTTSwitchState[0].length() >= 7
						&& MQTTSwitchState[0].substring(1,7).equals("EMETER")){
					  VoltView.setText(MQTTSwitchState[1]);
					  AmpView.setText(MQTTSwitchState[2]);
					  WattView.setText(MQTTSwitchState[3]);
					  EnergyView.setText(MQTTSwitchState[4]);
				}
      			  
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
		}
    
    /**
     * Returns false for every key and, for Back, shows the exit dialog without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         if(keyCode == KeyEvent.KEYCODE_BACK) {
        	 AlertTwoButton();
         }
        return false;
        
     }
	/**
	 * super.onBackPressed finishes this screen; MainActivity is then started with CLEAR_TOP, so
	 * activities above it are removed, and it receives "Exit me" set to true.
	 */
	@Override
     public void onBackPressed() {
      super.onBackPressed();
         Intent intent = new Intent(AddEnergyMeter.this,MainActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("Exit me", true);
         startActivity(intent);
         finish();

     }
     /**
      * OK runs onBackPressed; Cancel has an empty handler, so the dialog just closes.
      */
     public void AlertTwoButton(){
     	AlertDialog.Builder TwoButton = new AlertDialog.Builder(this);
     	TwoButton.setTitle("Exit Me");
     	TwoButton.setMessage("ต้องการออกจาก  App ?");
     	TwoButton.setPositiveButton("ตกลง", new DialogInterface.OnClickListener(){
  			public void onClick(DialogInterface dialog, int which){
  			onBackPressed();
  			}		});
     		
     	TwoButton.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {		
  			public void onClick(DialogInterface dialog, int which) {			
  			}
  	    }); 
     	TwoButton.show();
     	}
     }
