/*
 * Lets an admin edit one guest account on a home-control server: change its password, choose which
 * of ten switches it may use, or delete it. The guest's ID, name and password arrive as Intent
 * extras, and the admin name is read from the local DatabaseAdapter. Every server call goes
 * through getHttpPost, a blocking form POST on the UI thread. The update and delete calls then
 * read a JSON reply with StatusID and Error and show an error dialog when StatusID is "0".
 * onCreate loads the guest's allow list into the checkboxes, Save writes the checkboxes and the
 * password back, and Delete, once confirmed, clears the admin's guest slot, deletes the guest and
 * its allow list, then returns to MainActivity.
 */
package com.obredex.homecontrolv4;

import Database.DatabaseAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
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

public class EditGuest extends Activity{
	
	static DatabaseAdapter db;
	/**
	 * getAdmin is filled by displayIPport from the local table and is sent as sUser when the guest
	 * slot is cleared on delete.
	 */
	String getfwGuestname,getfwGuestPassword,getfwGuestID, getAdmin;
	/**
	 * Each holds "YES" or "NO", built by SaveAllowSwitch from the matching checkbox just before it
	 * is sent.
	 */
	String AllowSW1, AllowSW2, AllowSW3, AllowSW4, AllowSW5, AllowSW6, AllowSW7, AllowSW8, AllowSW9, AllowSW10;
	private TextView txtGuestname;
	private EditText EditGuestPassword;
	private Button SaveEdit;
	private ImageButton DeleteGuest;
	/**
	 * Raw server values for the twenty ASW keys, so index i matches ASW[i]; only indexes 0 to 9
	 * drive checkboxes. Slots stay null until LoadAllowSwitch reads them, which is why slot 19
	 * serves as the "fully loaded" test on Save.
	 */
	String[] GuestSWAllow = new String[20];
	String[] ASW = {"ASW1","ASW2","ASW3","ASW4","ASW5","ASW6","ASW7","ASW8","ASW9","ASW10","ASW11","ASW12","ASW13",
			"ASW14","ASW15","ASW16","ASW17","ASW18","ASW19","ASW20"};
	private CheckBox AwSW1;
	private CheckBox AwSW2;
	private CheckBox AwSW3;
	private CheckBox AwSW4;
	private CheckBox AwSW5;
	private CheckBox AwSW6;
	private CheckBox AwSW7;
	private CheckBox AwSW8;
	private CheckBox AwSW9;
	private CheckBox AwSW10;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LAX allows network access on the main thread, and every getHttpPost call here runs
		// synchronously on it; without this the first request would be refused on newer Android
		// versions.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		setContentView(R.layout.guest_edit);
		txtGuestname = (TextView) findViewById(R.id.TxtGuestName);
		EditGuestPassword = (EditText) findViewById(R.id.editTxtGuestPassword);
		SaveEdit = (Button) findViewById(R.id.buttonGuestSave);
		DeleteGuest = (ImageButton) findViewById(R.id.BtnDeleteEdit);
		
		AwSW1 = (CheckBox) findViewById(R.id.checkBoxSW1);
        AwSW2 = (CheckBox) findViewById(R.id.checkBoxSW2);
        AwSW3 = (CheckBox) findViewById(R.id.checkBoxSW3);
        AwSW4 = (CheckBox) findViewById(R.id.checkBoxSW4);
        AwSW5 = (CheckBox) findViewById(R.id.checkBoxSW5);
        AwSW6 = (CheckBox) findViewById(R.id.checkBoxSW6);
        AwSW7 = (CheckBox) findViewById(R.id.checkBoxSW7);
        AwSW8 = (CheckBox) findViewById(R.id.checkBoxSW8);
        AwSW9 = (CheckBox) findViewById(R.id.checkBoxSW9);
        AwSW10 = (CheckBox) findViewById(R.id.checkBoxSW10);
		
		// fwGuestID must be a numeric string, because the delete path parses it with
		// Integer.valueOf.
		getfwGuestID = getIntent().getStringExtra("fwGuestID");
		getfwGuestname = getIntent().getStringExtra("fwGuestUsername");
		getfwGuestPassword = getIntent().getStringExtra("fwGuestPassword");
		
		txtGuestname.setText(getfwGuestname);
		EditGuestPassword.setText(getfwGuestPassword);	
		
		db =  new DatabaseAdapter(this);
		db.close();
		db.open();						
		Cursor c= db.getAllIPport();
		// Each row is passed to displayIPport, so if the table holds several rows getAdmin ends up
		// with the last row's value.
		if (c.moveToFirst()){ do{ displayIPport(c);} while(c.moveToNext()); }
		c.close();
		db.close();
		
		// Runs after the checkboxes are bound, because SetCheckBox writes to them.
		LoadAllowSwitch();
		
		SaveEdit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Slot 19 is the last one filled by the load loop, so it is non-null only when all
				// twenty keys were read; otherwise every unloaded, unchecked box would be sent as
				// "NO".
				if (GuestSWAllow[19] != null) SaveAllowSwitch();	//Only an allow list that was loaded
				// The password is sent whether or not the switch list was saved, and the page
				// closes straight after without waiting on either result.
				UpdateGuestPassword(getfwGuestname);			//Update New Password
				BacktoMainPage();
			}
		});
		
		DeleteGuest.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AlertTwoButton();
				
			}
		});
		
		

		
	}
    
    /**
     * Keeps only column 1 of the row as the admin name; other columns are ignored.
     */
    public void displayIPport(Cursor c){
		getAdmin = c.getString(1);
		}
    
    /**
     * Turns each of the first ten checkboxes into "YES" when checked or "NO" when not, so no field
     * sent is null, then posts them with the guest name. Success shows a toast and failure shows
     * the error dialog.
     */
    private void SaveAllowSwitch(){
    	 if(AwSW1.isChecked()) 
         	AllowSW1 ="YES";
          else 
           	AllowSW1 ="NO";
         
         if(AwSW2.isChecked()) 
           	 AllowSW2 ="YES";
          else 
           	 AllowSW2 ="NO";
          
         if(AwSW3.isChecked()) 
           	 AllowSW3 ="YES";
          else 
           	 AllowSW3 ="NO";
          
         if(AwSW4.isChecked()) 
           	 AllowSW4 ="YES";
          else 
           	 AllowSW4 ="NO";
          
         if(AwSW5.isChecked()) 
           	 AllowSW5 ="YES";
          else 
           	 AllowSW5 ="NO";
          
         if(AwSW6.isChecked()) 
           	 AllowSW6 ="YES";
          else 
           	 AllowSW6 ="NO";
          
         if(AwSW7.isChecked()) 
           	 AllowSW7 ="YES";
          else 
           	 AllowSW7 ="NO";
          
         if(AwSW8.isChecked()) 
           	 AllowSW8 ="YES";
          else 
           	 AllowSW8 ="NO";
          
         if(AwSW9.isChecked()) 
           	 AllowSW9 ="YES";
          else 
           	 AllowSW9 ="NO";
          
         if(AwSW10.isChecked()) 
           	 AllowSW10 ="YES";
          else 
           	 AllowSW10 ="NO";
         
      // dialog setup
      		AlertDialog.Builder ad = new AlertDialog.Builder(this);
      		ad.setTitle("มีข้อผิดพลาด! "); 
      		ad.setIcon(android.R.drawable.btn_star_big_on);
      		ad.setPositiveButton("Close", null);

      		// setup parameter
      		String url = "http://hub.example/homecontrol/UpdateUserButtonAllow.php";
      		List<NameValuePair> params = new ArrayList<NameValuePair>();
      		
      		params.add(new BasicNameValuePair("sGuestUser", getfwGuestname));       		
      		params.add(new BasicNameValuePair("sAllowSW1",AllowSW1));
      		params.add(new BasicNameValuePair("sAllowSW2",AllowSW2));
      		params.add(new BasicNameValuePair("sAllowSW3",AllowSW3));
      		params.add(new BasicNameValuePair("sAllowSW4",AllowSW4));
      		params.add(new BasicNameValuePair("sAllowSW5",AllowSW5));
      		params.add(new BasicNameValuePair("sAllowSW6",AllowSW6));
      		params.add(new BasicNameValuePair("sAllowSW7",AllowSW7));
      		params.add(new BasicNameValuePair("sAllowSW8",AllowSW8));
      		params.add(new BasicNameValuePair("sAllowSW9",AllowSW9));
      		params.add(new BasicNameValuePair("sAllowSW10",AllowSW10));
      				
      		// send parameter
      		String resultServer = getHttpPost(url,params);

      		// These defaults make an unreadable reply count as a failure. For example, when
      		// getHttpPost returns "" after a non-200 status, new JSONObject("") throws, StatusID
      		// stays "0", and the dialog shows "Unknow Status!".
      		String strStatusID = "0";
      		String strError = "Unknow Status!";

      		JSONObject c;
      		try{
      			c = new JSONObject(resultServer);
      			strStatusID = c.getString("StatusID");
      			strError = c.getString("Error");
      		}catch(JSONException e){
      			e.printStackTrace();
      		}

      		if(strStatusID.equals("0")){
      			ad.setMessage(strError);
      			ad.show();
      		}
      		else{
      			Toast.makeText(EditGuest.this, "อัพเดทการอนุญาตใช้งานสวิตช์ สำเร็จ !!!", Toast.LENGTH_SHORT)
      			.show();
      		}
    }
    
    /**
     * Asks the server for keys ASW1 to ASW20 for this guest. A missing key throws at that index,
     * which leaves the later slots null and skips SetCheckBox, so the boxes keep their layout
     * defaults.
     */
    void LoadAllowSwitch() {//Display Admin Switch Allow to Guest

		// setup parameter
		String url = "http://hub.example/homecontrol/GetSwitchAllow.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sGuestUser", getfwGuestname));
		
		// send parameter and get query result
		String resultServer = getHttpPost(url, params);
		
		JSONObject c;
		try {
			c = new JSONObject(resultServer);
			for ( int i = 0; i < 20; i ++)
			{
				GuestSWAllow[i] = c.getString(ASW[i]);
			}

			// Reached only after all twenty slots are filled, which keeps SetCheckBox's slots 0 to
			// 9 non-null.
			SetCheckBox();
		} catch (JSONException e) {
			e.printStackTrace();

		}	

	} 
    
    /**
     * "YES" checks a box, "NO" unchecks it, and any other value leaves the box in its current
     * state.
     */
    private void SetCheckBox(){
        	     	
    	if (GuestSWAllow[0].equals("YES")) {
        	AwSW1.setChecked(true);
        }
        else if(GuestSWAllow[0].equals("NO")){
        	AwSW1.setChecked(false);
        }       
        if(GuestSWAllow[1].equals("YES")){
        	AwSW2.setChecked(true);
        }
        else if(GuestSWAllow[1].equals("NO")){
        	AwSW2.setChecked(false);
        }    
        if(GuestSWAllow[2].equals("YES")){
        	AwSW3.setChecked(true);
        }
        else if(GuestSWAllow[2].equals("NO")){
        	AwSW3.setChecked(false);
        }
        if(GuestSWAllow[3].equals("YES")){
        	AwSW4.setChecked(true);
        }
        else if(GuestSWAllow[3].equals("NO")){
        	AwSW4.setChecked(false);
        }
        if(GuestSWAllow[4].equals("YES")){
        	AwSW5.setChecked(true);
        }
        else if(GuestSWAllow[4].equals("NO")){
        	AwSW5.setChecked(false);
        }
        if(GuestSWAllow[5].equals("YES")){
        	AwSW6.setChecked(true);
        }
        else if(GuestSWAllow[5].equals("NO")){
        	AwSW6.setChecked(false);
        }
        if(GuestSWAllow[6].equals("YES")){
        	AwSW7.setChecked(true);
        }
        else if(GuestSWAllow[6].equals("NO")){
        	AwSW7.setChecked(false);
        }
        if(GuestSWAllow[7].equals("YES")){
        	AwSW8.setChecked(true);
        }
        else if(GuestSWAllow[7].equals("NO")){
        	AwSW8.setChecked(false);
        }
        if(GuestSWAllow[8].equals("YES")){
        	AwSW9.setChecked(true);
        }
        else if(GuestSWAllow[8].equals("NO")){
        	AwSW9.setChecked(false);
        }
        if(GuestSWAllow[9].equals("YES")){
        	AwSW10.setChecked(true);
        }
        else if(GuestSWAllow[9].equals("NO")){
        	AwSW10.setChecked(false);
        }
    }
    
    /**
     * Overwrites one entry in the admin's guest list with GuestName. The slot number sent is
     * GuestNumber minus one, so "3" is sent as "2". A null or non-numeric GuestNumber throws
     * NumberFormatException here.
     */
    private void UpdateGuestUserList(String AdminUsername,String GuestNumber, String GuestName) {
		// dialog setup
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("มีข้อผิดพลาด! "); 
		ad.setIcon(android.R.drawable.btn_star_big_on);
		ad.setPositiveButton("Close", null);

		// setup parameter
		String url = "http://hub.example/homecontrol/UpdateGuestUserList.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", AdminUsername));
		params.add(new BasicNameValuePair("sGuestNumber", String.valueOf(Integer.valueOf(GuestNumber)-1)));
		params.add(new BasicNameValuePair("sGuestName", GuestName));
				
		// send parameter
		String resultServer = getHttpPost(url,params);

		String strStatusID = "0";
		String strError = "Unknow Status!";

		JSONObject c;
		try{
			c = new JSONObject(resultServer);
			strStatusID = c.getString("StatusID");
			strError = c.getString("Error");
		}catch(JSONException e){
			e.printStackTrace();
		}

		if(strStatusID.equals("0")){
			ad.setMessage(strError);
			ad.show();
		}
		else{
			Toast.makeText(EditGuest.this, "Update guest ID "+String.valueOf(Integer.valueOf(GuestNumber)-1)+" Successfully", Toast.LENGTH_SHORT)
			.show();
		}		
	}
    
    /**
     * Sends the current text of the password field for the named guest. Only a failure is shown,
     * and success gives no message.
     */
    private void UpdateGuestPassword(String GuestUserName) {
		// dialog setup
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("มีข้อผิดพลาด! "); 
		ad.setIcon(android.R.drawable.btn_star_big_on);
		ad.setPositiveButton("Close", null);

		// setup parameter
		String url = "http://hub.example/homecontrol/UpdateUserPassword.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", GuestUserName));
		params.add(new BasicNameValuePair("sPassword", EditGuestPassword.getText().toString()));
				
		// send parameter
		String resultServer = getHttpPost(url,params);

		String strStatusID = "0";
		String strError = "Unknow Status!";

		JSONObject c;
		try{
			c = new JSONObject(resultServer);
			strStatusID = c.getString("StatusID");
			strError = c.getString("Error");
		}catch(JSONException e){
			e.printStackTrace();
		}

		if(strStatusID.equals("0")){
			ad.setMessage(strError);
			ad.show();
		}
	}
    
    /**
     * Deletes the guest account named by getfwGuestname and reports the result with a toast or the
     * error dialog.
     */
    void DeleteGuestUser() {
		// dialog setup
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("มีข้อผิดพลาด! "); 
		ad.setIcon(android.R.drawable.btn_star_big_on);
		ad.setPositiveButton("Close", null);

		// setup parameter
		String url = "http://hub.example/homecontrol/DeleteGuestUser.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", getfwGuestname));
				
		// send parameter
		String resultServer = getHttpPost(url,params);

		String strStatusID = "0";
		String strError = "Unknow Status!";

		JSONObject c;
		try{
			c = new JSONObject(resultServer);
			strStatusID = c.getString("StatusID");
			strError = c.getString("Error");
		}catch(JSONException e){
			e.printStackTrace();
		}

		if(strStatusID.equals("0")){
			ad.setMessage(strError);
			ad.show();
		}
		else{
			Toast.makeText(EditGuest.this, "Delete Guest User Successfully", Toast.LENGTH_SHORT)
			.show();
		}
		
	} 
    
    /**
     * Removes the guest's switch allow list on the server. Only a failure is shown.
     */
    private void DeleteButtonAllow() {

		// dialog setup
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("มีข้อผิดพลาด! "); 
		ad.setIcon(android.R.drawable.btn_star_big_on);
		ad.setPositiveButton("Close", null);

		// setup parameter
		String url = "http://hub.example/homecontrol/DeleteButtonAllow.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sUser", getfwGuestname));
				
		// send parameter
		String resultServer = getHttpPost(url,params);

		String strStatusID = "0";
		String strError = "Unknow Status!";

		JSONObject c;
		try{
			c = new JSONObject(resultServer);
			strStatusID = c.getString("StatusID");
			strError = c.getString("Error");
		}catch(JSONException e){
			e.printStackTrace();
		}

		if(strStatusID.equals("0")){
			ad.setMessage(strError);
			ad.show();
		}

	} 
    
    /**
     * Sends params as a UTF-8 form-encoded POST and blocks until the reply arrives. The body's
     * lines are joined without line breaks. A non-200 status or a protocol or IO error gives "",
     * which callers see as a JSON parse failure.
     */
    public String getHttpPost(String url,List<NameValuePair> params) {
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try{
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			if(statusCode == 200){
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				// No charset is given, so the body is decoded with the platform default.
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while((line = reader.readLine()) != null){
					str.append(line);
				}
			}
			else{
				Log.e("Log", "Failed to download result..");
			}

		}catch(ClientProtocolException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}

		// Placed after the catches so the client's connections are released on both success and
		// failure, since a new client is made for each call.
		client.getConnectionManager().shutdown();
		return str.toString();

	}
    
    /**
     * Asks for confirmation before deleting. The positive button runs three requests in a fixed
     * order, and each one runs even if an earlier one failed. The negative button only dismisses.
     */
    public void AlertTwoButton() {
        AlertDialog.Builder TwoButton = new AlertDialog.Builder(EditGuest.this);
        TwoButton.setTitle("Delete Me");
        TwoButton.setMessage("ต้องการลบ Guest User ?");
        TwoButton.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// The slot is cleared by writing "NO" as the guest name, using the admin name
            	// taken from the local table.
            	UpdateGuestUserList(getAdmin,getfwGuestID,"NO");//Clear UserList
        		DeleteGuestUser();//Delete Guest User
        		DeleteButtonAllow();//Delete Guest User Button Allow List
        		BacktoMainPage();
            }
        });
        TwoButton.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        TwoButton.show();
    }
    
    /**
     * Calling finish removes this screen from the back stack, so Back from MainActivity does not
     * return to the edited or deleted guest.
     */
    void BacktoMainPage() {
		Intent intent = new Intent(EditGuest.this,MainActivity.class);	
		startActivity(intent);
		finish();
	}
}
