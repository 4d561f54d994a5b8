/*
 * IR remote screen. onCreate posts the user name to a PHP endpoint, reads twenty named IR commands
 * from the JSON reply into IRCommand, and then reveals and wires only the buttons whose stored
 * command is longer than five characters. A wired button sends its command either by publishing to
 * an MQTT topic and checking MQTTUtils.SubMessage for "IRSENT", or by opening a TCP socket to the
 * box address and port and checking the first reply line for "IR_Sent". Other controls open the
 * signal-save or other-remote screens with the user's connection extras, or log out by deleting
 * the saved row and returning to MainActivity.
 */
package com.obredex.homecontrolv4;

import Database.DatabaseAdapter;

import MQTT.MQTTUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

public class AddRemote extends Activity {

	/**
	 * Air conditioner buttons; DisplayRemoteButton makes each visible and gives it a listener only
	 * when its command slot is loaded.
	 */
	private Button AirOnBtn,AirOffBtn,AirCoolBtn,AirFanBtn,AirTempUp,AirTempDw;
	private Button TVPowerBtn,TVinputBtn,TVVolUpBtn,TVVolDwBtn,TVCHUpBtn,TVCHDwBtn,TVmuteBtn;
	/**
	 * Labels shown next to the power, input and mute buttons, revealed together with their button.
	 */
	private TextView TVPowerView,TVmuteView,TVinputView;
	
	/**
	 * btnLogout is a TextView used as a click target.
	 */
	private TextView ViewUserName,btnLogout;
	ImageButton OtherREM;
	private Button RemAddBtn;
	
	 private String getUser;
	 /**
	  * Row id of the saved login, passed in as text; logout turns it into an int for the delete.
	  */
	 String fwIDSave;
		String MQTTtopic;
	   private String fwSwitchURL;
	   private String fwSwitchPort;
	   private String fwCloudStatusControl;
	   /**
	    * Static, so every instance of this screen shares one adapter; onCreate replaces it each
	    * time the screen is created.
	    */
	   static DatabaseAdapter db;
	   
	   /**
	    * One slot per key in IRCommadSignal, same index order; loadRemoteCommand turns any slot
	    * still null into "", so DisplayRemoteButton can call length() on every slot.
	    */
	   String[]IRCommand = new String [20];
	   	/**
	   	 * A command counts as loaded only when it is longer than this: "" or "12345" keep the
	   	 * button hidden, "123456" shows it.
	   	 */
	   	int CheckCommandLen = 5;
	   /**
	    * JSON keys read in slot order. Slot 6 (AirSleep) and slots 14 to 19 (IROther1 to IROther6)
	    * are loaded here but get no button on this screen.
	    */
	   String[]IRCommadSignal = new String[]{"AirON","AirOFF","AirCool","AirFan","AirTempPlus","AirTempMinus","AirSleep",
						   				 "TVONOFF","TVInput","TVVolPlus","TVVolMinus","TVMute","TVCHPlus","TVCHMinus",
						   				 "IROther1","IROther2","IROther3","IROther4","IROther5","IROther6"
		 	  	 						 };

  @Override
   protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LAX lets the HTTP request in loadRemoteCommand and the socket or MQTT calls in the click
		// handlers run on the UI thread; the platform's default policy would throw
		// NetworkOnMainThreadException for them.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		setContentView(R.layout.remote);
		
		ViewUserName = (TextView) findViewById(R.id.textViewIRUser);
		btnLogout	 = (TextView) findViewById(R.id.textViewLogout);
		RemAddBtn = (Button)findViewById(R.id.btnRemAdd);
		OtherREM = (ImageButton)findViewById(R.id.imageOtherRemote);
		
		AirOnBtn = (Button)findViewById(R.id.btnAirOn);
		AirOffBtn= (Button)findViewById(R.id.btnAirOff);
		AirCoolBtn=(Button)findViewById(R.id.btnAirCool);
		AirFanBtn= (Button)findViewById(R.id.btnAirFan);
		AirTempUp= (Button)findViewById(R.id.btnAirTempUp);
		AirTempDw= (Button)findViewById(R.id.btnTempDw);
		
		TVPowerBtn=(Button)findViewById(R.id.btnTVPower);
		TVPowerView=(TextView)findViewById(R.id.textViewPower);
		TVVolUpBtn=(Button)findViewById(R.id.btnTVVolUp);
		TVVolDwBtn=(Button)findViewById(R.id.btnTVVolDw);
		TVCHUpBtn=(Button)findViewById(R.id.btnTVCHUp);
		TVCHDwBtn=(Button)findViewById(R.id.btnTVCHDw);
		TVinputBtn=(Button)findViewById(R.id.btnTVinput);
		TVinputView=(TextView)findViewById(R.id.textViewInput);
		TVmuteBtn=(Button)findViewById(R.id.btnTVmute);
		TVmuteView=(TextView)findViewById(R.id.textViewMute);
		
			 // Connection settings from the launching intent; socket mode later needs UserBoxPort
			 // to parse as an int, and SendTCPCommand needs CloudStatusControl to be non-null.
			 Intent intentGetUser =getIntent();
			 getUser = intentGetUser.getStringExtra("UserName");
			 ViewUserName.setText(getUser);
			
			 fwIDSave = intentGetUser.getStringExtra("UserSQliteID");
			 fwSwitchURL = intentGetUser.getStringExtra("UserBoxURL");
			 fwSwitchPort = intentGetUser.getStringExtra("UserBoxPort");
			 fwCloudStatusControl = intentGetUser.getStringExtra("CloudStatusControl");
			 // Built whether or not MQTT mode is active: the user name, a slash and a fixed
			 // suffix.
			 MQTTtopic = getUser +"/"+ "F1DC132D34B6AAF";
			 
			 // The adapter is closed right away; the logout handler opens it again only for its
			 // delete.
			 db=new DatabaseAdapter(this);
		       db.close();
		       
		    // Order matters: DisplayRemoteButton reads IRCommand lengths, so the commands must be
		    // loaded and the null slots replaced first.
		    loadRemoteCommand();
		    DisplayRemoteButton();
			
			// The box address and port are forwarded under the keys "sendIptext" and "sendPort",
			// which differ from the keys this screen reads them from.
			RemAddBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					Intent connect = new Intent(AddRemote.this, RemoteSignalSave.class);
					connect.putExtra("UserName", getUser);
					connect.putExtra("sendIptext", fwSwitchURL);
					connect.putExtra("sendPort", fwSwitchPort);
					connect.putExtra("CloudStatusControl", fwCloudStatusControl);
					startActivity(connect);
						      }
						});	
			OtherREM.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					Intent connect = new Intent(AddRemote.this, OtherRemote.class);
					connect.putExtra("UserName", getUser);
					connect.putExtra("sendIptext", fwSwitchURL);
					connect.putExtra("sendPort", fwSwitchPort);
					connect.putExtra("CloudStatusControl", fwCloudStatusControl);
					startActivity(connect);
							      }
							});	
				// The saved row is deleted only when fwIDSave is non-empty, and Integer.valueOf
				// throws if it is not a number. The toast and the return to MainActivity with
				// CLEAR_TOP and "Exit me" happen either way.
				btnLogout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						db.open();
						if(!TextUtils.isEmpty(fwIDSave))
					    db.deleteIPport(Integer.valueOf(fwIDSave));
					    db.close();
					    Toast.makeText(getBaseContext(),
					    		fwIDSave+ " Logout Success !!!", Toast.LENGTH_SHORT).show();
				    	Intent intent = new Intent(AddRemote.this,MainActivity.class);
				    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        intent.putExtra("Exit me", true);
				        startActivity(intent);
				        finish();
							      }
							});	
	        
      	    
	  }
  protected static final String DEBUG_TAG = null;

  /**
   * Each of slots 0 to 5 and 7 to 13 maps to one button. Each listener reads IRCommand at click
   * time through the enclosing instance, so it sends whatever the slot holds at that moment. A
   * slot that is not loaded leaves its button without a listener and without a visibility change.
   */
  private void DisplayRemoteButton(){
		
	  if(IRCommand[0].length()> CheckCommandLen ){
			AirOnBtn.setVisibility(View.VISIBLE);
			AirOnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendTCPCommand(IRCommand[0]);
							       }
								 });
								}
	  if(IRCommand[1].length()> CheckCommandLen ){
			AirOffBtn.setVisibility(View.VISIBLE);
			AirOffBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendTCPCommand(IRCommand[1]);
								 	}
								});
								}
	  if(IRCommand[2].length()> CheckCommandLen ){
			AirCoolBtn.setVisibility(View.VISIBLE);
			AirCoolBtn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {	
				SendTCPCommand(IRCommand[2]);
							        }
							});
							}
	  if(IRCommand[3].length()> CheckCommandLen ){
			AirFanBtn.setVisibility(View.VISIBLE);
			AirFanBtn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {	
				SendTCPCommand(IRCommand[3]);
							    }
							});
							}
	  if(IRCommand[4].length()> CheckCommandLen ){
			AirTempUp.setVisibility(View.VISIBLE);
			AirTempUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				SendTCPCommand(IRCommand[4]);
							        }
							});
							}
	  if(IRCommand[5].length()> CheckCommandLen ){
		AirTempDw.setVisibility(View.VISIBLE);
		AirTempDw.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			SendTCPCommand(IRCommand[5]);
						        }
						});
						}
	  // Power, input and mute also reveal their text labels.
	  if(IRCommand[7].length()> CheckCommandLen ){
		TVPowerBtn.setVisibility(View.VISIBLE);
		TVPowerView.setVisibility(View.VISIBLE);
		TVPowerBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			SendTCPCommand(IRCommand[7]);
						        }
						});
						}
	  if(IRCommand[8].length()> CheckCommandLen ){
		TVinputBtn.setVisibility(View.VISIBLE);
		TVinputView.setVisibility(View.VISIBLE);
		TVinputBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			SendTCPCommand(IRCommand[8]);
						        }
						});
						}
	  if(IRCommand[9].length()> CheckCommandLen ){
		TVVolUpBtn.setVisibility(View.VISIBLE);
		TVVolUpBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			SendTCPCommand(IRCommand[9]);
						        }
						});
						}
	  if(IRCommand[10].length()> CheckCommandLen ){
		TVVolDwBtn.setVisibility(View.VISIBLE);
		TVVolDwBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			SendTCPCommand(IRCommand[10]);
						        }
						});
						}
	  if(IRCommand[11].length()> CheckCommandLen ){
		TVmuteBtn.setVisibility(View.VISIBLE);
		TVmuteView.setVisibility(View.VISIBLE);
		TVmuteBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			SendTCPCommand(IRCommand[11]);
						        }
						});
						}
	  if(IRCommand[12].length()> CheckCommandLen ){
		TVCHUpBtn.setVisibility(View.VISIBLE);
		TVCHUpBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			SendTCPCommand(IRCommand[12]);	
						        }
						});
						}
	  if(IRCommand[13].length()> CheckCommandLen ){
		TVCHDwBtn.setVisibility(View.VISIBLE);
		TVCHDwBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			SendTCPCommand(IRCommand[13]);			
						        }
			});
			}
	  
	}
  /**
   * The path is chosen by the cloud mode string, so fwCloudStatusControl must be non-null. In
   * either path, success shows a toast; any other reply or a failure shows nothing to the user.
   */
  private void SendTCPCommand(String command){
	   
       if(fwCloudStatusControl.equals("MQTT")){  	
       		
   		// MQTT path: publish, wait 200 ms on the UI thread, subscribe again, then compare the
   		// static SubMessage with "IRSENT".
   		MQTTUtils.pub(MQTTtopic,command);
  		try {
  			Thread.sleep(200);
  			MQTTUtils.sub(MQTTtopic);
  			
      			if(MQTTUtils.SubMessage.equals("IRSENT")){
      				Toast.makeText(getBaseContext(),
            				"ข้อมูลคำสั่งรีโมทส่งสำเร็จ", Toast.LENGTH_SHORT).show();
      			} 
  		} catch (InterruptedException e) {
  			e.printStackTrace();
  			}
       }
       else{
	    try{
	         // Socket path: a new connection is opened for every command; the PrintWriter
	         // autoflush flag makes println send the command immediately.
	         Socket socket = new Socket(fwSwitchURL, Integer.valueOf(fwSwitchPort)); 
	         PrintWriter out = new PrintWriter(new BufferedWriter(
	                                  new OutputStreamWriter(socket.getOutputStream())),true);
	         out.println(command);
	         BufferedReader ReadRemoteTCP = new BufferedReader(
	        		 new InputStreamReader(socket.getInputStream()));		
	          // readLine blocks until the box answers with a line; if the peer closes first it
	          // returns null, toString then throws, and the catch below logs it.
	          final String    IRReadState = ReadRemoteTCP.readLine().toString();
	          Thread.sleep(200);
	          if(IRReadState.equals("IR_Sent")){
					Toast.makeText(getBaseContext(),
          				"ข้อมูลคำสั่งรีโมทส่งสำเร็จ", Toast.LENGTH_SHORT).show();
      			}     
	            ReadRemoteTCP.close();
	            out.close();
	            socket.close();
	         } catch (Exception e) {
	            // Every socket-path error, including a bad port string or a refused connection, is
	            // logged under DEBUG_TAG.
	            Log.e(DEBUG_TAG, e.toString());
	            	}  }}    	 
	  
/**
 * Fills IRCommand from the server and shows an error dialog when the reported status is "0".
 */
private void loadRemoteCommand(){
	AlertDialog.Builder ad;	//Control for Dialog box
	ad=new AlertDialog.Builder(this);
	ad.setTitle("มีข้อผิดพลาด! ");
	ad.setIcon(android.R.drawable.btn_star_big_on);
	ad.setPositiveButton("Close", null);
	String resultServer= "";
	
   String URL_connect="http://hub.example/homecontrol/GetRemoteCommand.php";
   
   ArrayList<NameValuePair> param=new ArrayList<NameValuePair>();
	
	  param.add(new BasicNameValuePair("sUser", getUser));
	  
	  resultServer  =getHttpPost(URL_connect,param);
	 
       // The defaults cover the case where getHttpPost returns "" or text that is not JSON: the
       // JSONException is caught, the status stays "0", and the dialog shows the default message.
       String strStatusID = "0";
       String strError = "Unknow Status!";
       		JSONObject c;
		try {
			// A reply such as {"StatusID":"1","Error":"","AirON":"...",...} must hold StatusID and
			// Error before any command is read; getString throws at the first missing key, leaving
			// that slot and every later slot null.
			c = new JSONObject(resultServer);
			   strStatusID = c.getString("StatusID");
		       strError = c.getString("Error");
		       
		       for(int i=0;i<20;i++){
		    	   IRCommand[i]= c.getString(IRCommadSignal[i]);
		       }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Commands that could not be loaded stay empty, so their buttons stay hidden
		for(int i=0;i<IRCommand.length;i++){
			if(IRCommand[i]==null) IRCommand[i]="";
		}
		      	  // Any status other than "0" continues silently, even if some commands were
		      	  // missing.
		      	  if (strStatusID.equals("0")) {
			         ad.setMessage(strError);
			         ad.show();
		                } 
	
       
                 }
/**
 * Sends the params as a UTF-8 form-encoded POST with a fresh client, and returns the body only on
 * HTTP 200. Another status is logged and gives "". On an I/O or protocol error, whatever was read
 * so far is returned. The connection manager is shut down on every path before returning.
 */
public String getHttpPost(String url,	List<NameValuePair> params) {	
	StringBuilder str = new StringBuilder();	
	HttpClient client = new DefaultHttpClient();	
	HttpPost httpPost = new HttpPost(url);	
	
	try {		
		httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));		
		HttpResponse response = client.execute(httpPost);	
		StatusLine statusLine = response.getStatusLine();
		if(statusLine.getStatusCode() == 200){
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content));
			String line;
			// Lines are joined with no separator, so a body of "{\"a\":1," and "\"b\":2}" on two
			// lines becomes one string that still parses as JSON.
			while ((line = reader.readLine()) != null) {	
				str.append(line);			
				}
			}
			else{				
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
      
         /**
          * Returns false for every key and, for Back, shows the exit dialog without calling super.
          */
         @Override
         public boolean onKeyDown(int keyCode, KeyEvent event) {
              if(keyCode == KeyEvent.KEYCODE_BACK) {
            	  AlertTwoButton();
                             }
                 return false; }
     /**
      * super.onBackPressed finishes this screen; MainActivity is then started with CLEAR_TOP and
      * "Exit me" set to true.
      */
     @Override
           public void onBackPressed() {
             super.onBackPressed();
                 Intent intent = new Intent(AddRemote.this,MainActivity.class);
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
