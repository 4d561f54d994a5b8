/*
 * Controls six relay switches on a device reached over plain TCP, using the host and port passed
 * in the launching intent. On creation it sends a read-state request, parses the one-line reply
 * and colours each button green or red while setting that switch's flag; the image button repeats
 * the same read on demand. Each switch button advances its flag, picks an on or off command from
 * it, repaints itself and sends the command over a fresh socket that is closed right away. All
 * socket work runs on the UI thread, and every network or parse failure is caught and only logged.
 * The back key asks for confirmation before returning to MainActivity.
 */
package com.obredex.homecontrolv4;

import InternetDetect.ConnectionDetector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class TCPcontrol extends Activity {
	/**
	 * Tag for every Log.e call in this class; connection and parse failures show up only in the
	 * log under this tag.
	 */
	private final String DEBUG_TAG = "Home Control Debug";
	private TextView mIPView = null;
	private TextView mPortView = null;
	/**
	 * Socket shared by the six switch handlers, each of which opens a new connection into it,
	 * sends one line and closes it; the read-state code uses its own local socket instead.
	 */
	private Socket socket = null;
	private String showIP;
	private String showPort;
	private Button SW1, SW2, SW3, SW4, SW5, SW6;
	/**
	 * Command text shared by all handlers; each one assigns it just before sending, so no handler
	 * depends on a value left by another.
	 */
	private String message;
	
	/**
	 * Switch flags: 1 means the last read or sent state is on, 0 or 2 means off. A click moves 0
	 * to 1 and 1 to 2, and turns 2 back into 1 by resetting to 0 and then incrementing, so after
	 * the first click the value alternates between 1 and 2. The read-state code sets only 0 or 1.
	 */
	private long SW1_flag=0;
	private long SW2_flag=0;
	private long SW3_flag=0;
	private long SW4_flag=0;
	private long SW5_flag=0;
	private long SW6_flag=0;
	
	/**
	 * Rebuilt on every switch click from the application context and used only for the
	 * connectivity check that decides whether a command is sent or the alert is shown.
	 */
	ConnectionDetector cd;
	ImageButton btnSWupdate;
	//Internet Check
	Boolean isInternetPresent = false;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LAX turns off the StrictMode thread checks, which lets the blocking socket calls in this
		// class run on the main thread without StrictMode stopping them.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		setContentView(R.layout.tcpip);

		mIPView = (TextView) findViewById(R.id.textIPView);
		mPortView = (TextView) findViewById(R.id.textPortView);
		SW1 = (Button) findViewById(R.id.buttonREM1);
		SW2 = (Button) findViewById(R.id.buttonREM2);
		SW3 = (Button) findViewById(R.id.buttonREM3);
		SW4 = (Button) findViewById(R.id.buttonREM4);
		SW5 = (Button) findViewById(R.id.buttonREM5);
		SW6 = (Button) findViewById(R.id.buttonREM6);		
		btnSWupdate = (ImageButton) findViewById(R.id.imageOtherRemote);

		// connection TCP/IP
		showIP = getIntent().getStringExtra("sendIptext");
		// The port arrives as a string and is parsed with Integer.valueOf at every connection; a
		// null or non-numeric value throws there, is caught and logged by that handler, and
		// nothing is sent.
		showPort = getIntent().getStringExtra("sendPort");

		// showing Local IP
		mIPView.setText(showIP);
		// showing Server Port
		mPortView.setText(showPort);

		//Prepare Set Up 
		PrepareSwitchList(btnSWupdate);
		

		// The state read called just above needs the views bound and showIP and showPort set
		// first, which is why it follows them; this button repeats the same request and parse
		// whenever the user taps it.
		btnSWupdate.setOnClickListener(new View.OnClickListener()  {
			public void onClick(View v) {
				message="$XPORTREADSTATE*****************************************";
				try {
					// Connects to showIP, while the switch handlers take the host from the text of
					// mIPView, which was set from the same value above.
					Socket socket = new Socket(showIP,Integer.valueOf(showPort));
					PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
					out.println(message);		
						
					//Re-Update SelectedDevice Reading State	
					BufferedReader ReadSWitchState = new BufferedReader(new InputStreamReader(
							socket.getInputStream()));
					// readLine blocks until the device sends a line. The reply is split on '=' and
					// pieces 1 to 6 belong to switches 1 to 6, with piece 0 ignored. A null line,
					// fewer than seven pieces or a piece shorter than three characters throws,
					// ends in the catch below and skips the toast; switches handled before the
					// throw keep their new colour and flag.
					String SWReadState[] = ReadSWitchState.readLine().toString().split("=");
					for (int i = 0; i < 6; i++) {
						// Only the first three characters of each piece are compared, so a piece
						// beginning "ON," turns the button green with flag 1, one beginning "OFF"
						// turns it red with flag 0, and anything else leaves that button and flag
						// unchanged.
						if (SWReadState[1].substring(0, 3).equals("ON,")) {
							SW1.setBackgroundResource(R.drawable.ggreenbutton);
							SW1_flag = 1;
						}
						else if (SWReadState[1].substring(0, 3).equals("OFF")) {
							SW1.setBackgroundResource(R.drawable.gredbutton);
							SW1_flag = 0;
						}

						if (SWReadState[2].substring(0, 3).equals("ON,")) {
							SW2.setBackgroundResource(R.drawable.ggreenbutton);
							SW2_flag = 1;
						}
						else if (SWReadState[2].substring(0, 3).equals("OFF")) {
							SW2.setBackgroundResource(R.drawable.gredbutton);
							SW2_flag = 0;
						}

						if (SWReadState[3].substring(0, 3).equals("ON,")) {
							SW3.setBackgroundResource(R.drawable.ggreenbutton);
							SW3_flag = 1;
						}
						else if (SWReadState[3].substring(0, 3).equals("OFF")) {
							SW3.setBackgroundResource(R.drawable.gredbutton);
							SW3_flag = 0;
						}

						if (SWReadState[4].substring(0, 3).equals("ON,")) {
							SW4.setBackgroundResource(R.drawable.ggreenbutton);
							SW4_flag = 1;
						}
						else if (SWReadState[4].substring(0, 3).equals("OFF")) {
							SW4.setBackgroundResource(R.drawable.gredbutton);
							SW4_flag = 0;
						}

						if (SWReadState[5].substring(0, 3).equals("ON,")) {
							SW5.setBackgroundResource(R.drawable.ggreenbutton);
							SW5_flag = 1;
						}
						else if (SWReadState[5].substring(0, 3).equals("OFF")) {
							SW5.setBackgroundResource(R.drawable.gredbutton);
							SW5_flag = 0;
						}

						if (SWReadState[6].substring(0, 3).equals("ON,")) {
							SW6.setBackgroundResource(R.drawable.ggreenbutton);
							SW6_flag = 1;
						}
						else if (SWReadState[6].substring(0, 3).equals("OFF")) {
							SW6.setBackgroundResource(R.drawable.gredbutton);
							SW6_flag = 0;
						}
					}
					// Waits 200 ms before the reader, writer and socket are closed in that order.
					Thread.sleep(200);
					ReadSWitchState.close();
					out.close();
					socket.close();
					// Shown only when the read succeeded.
					Toast.makeText(TCPcontrol.this.getBaseContext(), "อัพเดทสถานะสวิตช์ล่าสุดแล้ว",Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					// Connection, reply and port-number errors all end here; the user gets no
					// message, only this log entry.
					Log.e(DEBUG_TAG, e.toString());
				}
			}
		});
		
		// -----------------------------------
		// TCP/IP Control Switch1
		// -----------------------------------
		SW1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cd = new ConnectionDetector(getApplicationContext());
				// When the check is false, no flag or colour changes and only the alert is shown.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent){
				// Worked example: starting at 0, the first click sends the on command and leaves
				// the flag at 1, the second sends off and leaves 2, and the third takes the reset
				// branch, sends on and leaves 1 again.
				if (SW1_flag==0) {
					message = "$XPORT=ONL1*********************************";
					SW1.setBackgroundResource(R.drawable.ggreenbutton);
				} else 
					if (SW1_flag==1){
					message = "$XPORT=OFL1**********************************";
					SW1.setBackgroundResource(R.drawable.gredbutton);
					}else if (SW1_flag>1){
					// Reset to 0 so the increment below leaves the flag at 1, exactly as a click
					// from 0 would.
					SW1_flag=0;
					message = "$XPORT=ONL1************************************";
					SW1.setBackgroundResource(R.drawable.ggreenbutton);
					}
				// The flag and button colour change before the send, so they stay changed even
				// when the connection below fails.
				SW1_flag++;
				//-------------------------
				// TCP/IP
				//-------------------------
				try {
					// Opens a new connection per click; the command is one line ending in a
					// newline, flushed by the auto-flushing println.
					socket = new Socket(mIPView.getText().toString(),Integer.valueOf(showPort));
					PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
					out.println(message);
					out.close();
					socket.close();
				} catch (Exception e) {
				Log.e(DEBUG_TAG, e.toString());
				}
				//--------------------------------------------
				}else{
                	// Checking Network
                    showAlertDialog(TCPcontrol.this, "!!! No Internet Connection","กรุณาเชื่อมต่อ Internet.", false);
				}
			}
		});

		// -----------------------------------
		// TCP/IP Control Switch2
		// -----------------------------------
		SW2.setOnClickListener(new View.OnClickListener() {
			// Same check, toggle and send as switch 1, using SW2 and its own flag; only the
			// command text differs.
			public void onClick(View v) {
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent){
				if (SW2_flag==0) {
					message = "$XPORT=ONL2*******************************************";
					SW2.setBackgroundResource(R.drawable.ggreenbutton);
				} else 
					if (SW2_flag==1){
						message = "$XPORT=OFL2*******************************************";
						SW2.setBackgroundResource(R.drawable.gredbutton);
					}else if (SW2_flag>1){
						SW2_flag=0;
						message = "$XPORT=ONL2********************************************";
						SW2.setBackgroundResource(R.drawable.ggreenbutton);
					}
				SW2_flag++;
				
				//-------------------------
				// TCP/IP
				//-------------------------
				try {
				// Host comes from the shown IP text and the port is parsed again here, as in every
				// switch handler.
				socket = new Socket(mIPView.getText().toString(),Integer.valueOf(showPort));
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				out.println(message);
				out.close();
				socket.close();
				} catch (Exception e) {
				Log.e(DEBUG_TAG, e.toString());
				}
				//--------------------------------------
				}else{
                	// Checking Network
                    showAlertDialog(TCPcontrol.this, "!!! No Internet Connection","กรุณาเชื่อมต่อ Internet.", false);
				}
			}
		});

		// -----------------------------------
		// TCP/IP Control Switch3
		// -----------------------------------
		SW3.setOnClickListener(new View.OnClickListener() {
			// Same flow as switch 1, with the third switch's flag and commands.
			public void onClick(View v) {
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent){			
				if (SW3_flag==0) {
					message = "$XPORT=ONL3********************************************";
					SW3.setBackgroundResource(R.drawable.ggreenbutton);
				} else 
					if (SW3_flag==1){
						message = "$XPORT=OFL3*********************************************";			
						SW3.setBackgroundResource(R.drawable.gredbutton);
					}else if (SW3_flag>1){
						SW3_flag=0;
						message = "$XPORT=ONL3**********************************************";
						SW3.setBackgroundResource(R.drawable.ggreenbutton);
					}
				SW3_flag++;
				//-------------------------
				// TCP/IP
				//-------------------------
				try {
				socket = new Socket(mIPView.getText().toString(),Integer.valueOf(showPort));
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				out.println(message);
				out.close();
				socket.close();
				} catch (Exception e) {
				Log.e(DEBUG_TAG, e.toString());
				}
				//--------------------------------------
				}else{
                	// Checking Network
                    showAlertDialog(TCPcontrol.this, "!!! No Internet Connection","กรุณาเชื่อมต่อ Internet.", false);
				}
			}
		});

		// -----------------------------------
		// TCP/IP Control Switch4
		// -----------------------------------
		SW4.setOnClickListener(new View.OnClickListener() {
			// Same flow as switch 1, with the fourth switch's flag and commands.
			public void onClick(View v) {
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent){				
				if (SW4_flag==0) {
					message="$XPORT=ONL4***********************************************";					
					SW4.setBackgroundResource(R.drawable.ggreenbutton);
				} else 
					if (SW4_flag==1){
						message="$XPORT=OFL4***********************************************";
						SW4.setBackgroundResource(R.drawable.gredbutton);
					}else if (SW4_flag>1){
						SW4_flag=0;
						message="$XPORT=ONL4*************************************************";
						SW4.setBackgroundResource(R.drawable.ggreenbutton);
					}
				SW4_flag++;
				//-------------------------
				// TCP/IP
				//-------------------------
				try {
				socket = new Socket(mIPView.getText().toString(),Integer.valueOf(showPort));
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				out.println(message);
				out.close();
				socket.close();
				} catch (Exception e) {
				Log.e(DEBUG_TAG, e.toString());
				}
				//--------------------------------------
				}else{
                	// Checking Network
                    showAlertDialog(TCPcontrol.this, "!!! No Internet Connection","กรุณาเชื่อมต่อ Internet.", false);
				}
			}			
		});
						
		// -----------------------------------
		// TCP/IP Control Switch5
		// -----------------------------------
		SW5.setOnClickListener(new View.OnClickListener() {
			// Same flow as switch 1, with the fifth switch's flag and commands.
			public void onClick(View v) {
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent){
				if (SW5_flag==0) {
					message="$XPORT=ONL5********************************************";					
					SW5.setBackgroundResource(R.drawable.ggreenbutton);
				} else 
					if (SW5_flag==1){
						message="$XPORT=OFL5*********************************************";
						SW5.setBackgroundResource(R.drawable.gredbutton);
					}else if (SW5_flag>1){
						SW5_flag=0;
						message="$XPORT=ONL5*********************************************";
						SW5.setBackgroundResource(R.drawable.ggreenbutton);
					}
					
				SW5_flag++;
				//-------------------------
				// TCP/IP
				//-------------------------
				try {
				socket = new Socket(mIPView.getText().toString(),Integer.valueOf(showPort));
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				out.println(message);
				out.close();
				socket.close();
				} catch (Exception e) {
				Log.e(DEBUG_TAG, e.toString());
				}
				//--------------------------------------
				}else{
                	// Checking Network
                    showAlertDialog(TCPcontrol.this, "!!! No Internet Connection","กรุณาเชื่อมต่อ Internet.", false);
				}
			}
		});
						
		// -----------------------------------
		// TCP/IP Control Switch6
		// -----------------------------------
		SW6.setOnClickListener(new View.OnClickListener() {
			// Same flow as switch 1, with the sixth switch's flag and commands.
			public void onClick(View v) {
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent){				
				if (SW6_flag==0) {
					message="$XPORT=ONL6**************************";					
					SW6.setBackgroundResource(R.drawable.ggreenbutton);
				} else 
					if (SW6_flag==1){
						message="$XPORT=OFL6**************************";
						SW6.setBackgroundResource(R.drawable.gredbutton);
					}else if (SW6_flag>1){
						SW6_flag=0;
						message="$XPORT=ONL6**************************";
						SW6.setBackgroundResource(R.drawable.ggreenbutton);
					}
					
				SW6_flag++;
				//-------------------------
				// TCP/IP
				//-------------------------
				try {
				socket = new Socket(mIPView.getText().toString(),Integer.valueOf(showPort));
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				out.println(message);
				out.close();
				socket.close();
				} catch (Exception e) {
				Log.e(DEBUG_TAG, e.toString());
				}
				//--------------------------------------
				}else{
                	// Checking Network
                    showAlertDialog(TCPcontrol.this, "!!! No Internet Connection","กรุณาเชื่อมต่อ Internet.", false);
				}
			}
		});						
		
	}// end onCreate
	
	
	//Setting up every button switch remote
	private void PrepareSwitchList(View vs){
		// Same request, parse and repaint as the update button's handler, run once from onCreate
		// so the buttons and flags start from the device's reported state rather than all off.
		message="$XPORTREADSTATE*****************************************";
		try {
			// A local socket, leaving the field used by the switch handlers untouched.
			Socket socket = new Socket(showIP,Integer.valueOf(showPort));
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			out.println(message);		
				
			//Update SelectedDevice Reading State	
			BufferedReader ReadSWitchState = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			// Pieces 1 to 6 of the '='-split reply map to switches 1 to 6; a null line or too few
			// pieces throws into the catch below, so the toast is not shown.
			String SWReadState[] = ReadSWitchState.readLine().toString().split("=");
			for (int i = 0; i < 6; i++) {
				if (SWReadState[1].substring(0, 3).equals("ON,")) {
					SW1.setBackgroundResource(R.drawable.ggreenbutton);
					SW1_flag = 1;
				}
				else if (SWReadState[1].substring(0, 3).equals("OFF")) {
					SW1.setBackgroundResource(R.drawable.gredbutton);
					SW1_flag = 0;
				}

				if (SWReadState[2].substring(0, 3).equals("ON,")) {
					SW2.setBackgroundResource(R.drawable.ggreenbutton);
					SW2_flag = 1;
				}
				else if (SWReadState[2].substring(0, 3).equals("OFF")) {
					SW2.setBackgroundResource(R.drawable.gredbutton);
					SW2_flag = 0;
				}

				if (SWReadState[3].substring(0, 3).equals("ON,")) {
					SW3.setBackgroundResource(R.drawable.ggreenbutton);
					SW3_flag = 1;
				}
				else if (SWReadState[3].substring(0, 3).equals("OFF")) {
					SW3.setBackgroundResource(R.drawable.gredbutton);
					SW3_flag = 0;
				}

				if (SWReadState[4].substring(0, 3).equals("ON,")) {
					SW4.setBackgroundResource(R.drawable.ggreenbutton);
					SW4_flag = 1;
				}
				else if (SWReadState[4].substring(0, 3).equals("OFF")) {
					SW4.setBackgroundResource(R.drawable.gredbutton);
					SW4_flag = 0;
				}

				if (SWReadState[5].substring(0, 3).equals("ON,")) {
					SW5.setBackgroundResource(R.drawable.ggreenbutton);
					SW5_flag = 1;
				}
				else if (SWReadState[5].substring(0, 3).equals("OFF")) {
					SW5.setBackgroundResource(R.drawable.gredbutton);
					SW5_flag = 0;
				}

				if (SWReadState[6].substring(0, 3).equals("ON,")) {
					SW6.setBackgroundResource(R.drawable.ggreenbutton);
					SW6_flag = 1;
				}
				else if (SWReadState[6].substring(0, 3).equals("OFF")) {
					SW6.setBackgroundResource(R.drawable.gredbutton);
					SW6_flag = 0;
				}
			}
			// Pauses 200 ms before closing the streams and socket.
			Thread.sleep(200);
			ReadSWitchState.close();
			out.close();
			socket.close();
			// Shown only when the read succeeded.
			Toast.makeText(TCPcontrol.this.getBaseContext(), "อัพเดทสถานะสวิตช์ล่าสุดแล้ว",Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Any failure of the startup read is only logged, so the screen opens with all buttons
			// in their layout colours and every flag at 0.
			Log.e(DEBUG_TAG, e.toString());
		}
	}
	
	
	
	// ------------------------------
	// Alert Dialog Show
	// ------------------------------
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		// Builds a one-button dialog in the given context with the given title and message and
		// shows it at once; the switch handlers call it when the connectivity check fails.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(message);
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			// Nothing runs on OK; tapping the button just closes the dialog.
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}

	protected void AlertTwoButton() {
		// Confirmation dialog shown when the back key is pressed.
		AlertDialog.Builder TwoButton = new AlertDialog.Builder(this);
		TwoButton.setTitle("Exit Me");
		TwoButton.setMessage("ต้องการออกจาก  App ?");
		TwoButton.setPositiveButton("ตกลง",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Leaves through onBackPressed, which finishes this screen and starts
				// MainActivity.
				onBackPressed(); // Going Back Menu
			}
		});
		TwoButton.setNegativeButton("ยกเลิก",new DialogInterface.OnClickListener() {
			// Cancel does nothing beyond closing the dialog, so the user stays on this screen.
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		TwoButton.show();
	}

    //-----------------------------------------------------------
    // On Event onKeyDown
    //-----------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key only opens the confirmation dialog; leaving happens through its
            // positive button.
            if(keyCode == KeyEvent.KEYCODE_BACK){
            AlertTwoButton();
            }
            // Returns false for every key, including back, and super.onKeyDown is never called
            // here.
            return false;
    }
    
    //-----------------------------------------------------------
    // On Event onBackPressed
    //-----------------------------------------------------------

    @Override
	public void onBackPressed() {
    // Runs the default back handling first, then starts MainActivity and finishes this activity.
    super.onBackPressed();
    Intent i = new Intent(TCPcontrol.this,MainActivity.class);
    // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are removed
    // and it is brought to the front instead of a new copy being stacked.
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Boolean extra under the key "Exit me", set to true, for MainActivity to read when it
    // receives this intent.
    i.putExtra("Exit me", true);
    startActivity(i);
    finish();
    }
}
