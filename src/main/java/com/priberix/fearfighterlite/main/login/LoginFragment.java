/*
 * Sends a login form to the server, by username and password or by Google+ identity, and acts on
 * the JSON reply. post adds the server key, shows the activity's progress dialog and starts a
 * ServerCommunicator whose result comes back to reportBack with the task "login". A successful
 * reply becomes a User handed to LoginActivity.openMainActivity; otherwise the server's message or
 * a generic dialog is shown. The input fields are found in onResume, so login works only after the
 * fragment has resumed.
 */
package com.priberix.fearfighterlite.main.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.model.people.Person;
import com.priberix.fearfighterlite.IServerResultHandler;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.ServerCommunicator;
import com.priberix.fearfighterlite.Utils;
import com.priberix.fearfighterlite.main.models.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements IServerResultHandler{
	
	private LoginActivity activity;
	
	private EditText fieldUsername;
	private EditText fieldPassword;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View v = inflater.inflate(R.layout.login_fragment, container, false);
        return v;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The views live in the activity's layout and are looked up again on every resume.
    	activity = (LoginActivity)getActivity();

    	fieldUsername = (EditText) activity.findViewById(R.id.field_username);
    	fieldPassword = (EditText) activity.findViewById(R.id.field_password);
    	fieldPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

    	    @Override
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	        // The keyboard's Go action on the password field logs in like the button does.
    	        if (actionId == EditorInfo.IME_ACTION_GO) {
    	        	login();
    	        }
    	        // false lets the default editor handling go on after login has started.
    	        return false;
    	    }
    	});
    	
    	Button btnLogin = (Button) activity.findViewById(R.id.btn_login);
    	btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
    }
    
    public void login() {
    	// Room for username, password and the key that post adds.
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("username", fieldUsername.getText().toString()));
		// Only the result of Utils.encryptMD5 is sent, never the typed text.
		nameValuePairs.add(new BasicNameValuePair("password", Utils.encryptMD5(fieldPassword.getText().toString())));
		post("/mobile/login", nameValuePairs);
    }
    
    // Logs in, or registers, the signed in Google+ user
    public void loginWithPlusUser(Person person, String email) {
    	// Room for the three fields plus the key added by post.
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("plusId", person.getId()));
		nameValuePairs.add(new BasicNameValuePair("displayName", person.getDisplayName()));
		post("/mobile/loginwithgoogle", nameValuePairs);
    }
    
    private void post(String path, List<NameValuePair> nameValuePairs) {
		try {
			HttpPost httppost = new HttpPost(activity.getString(R.string.base_url) + path);
			// Every request carries the key, so callers need not add it.
			nameValuePairs.add(new BasicNameValuePair("key", activity.getString(R.string.server_key)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			// Put up "Loading" dialog
			activity.showProgressDialog();
			
			// The task name "login" is what reportBack receives back.
			ServerCommunicator communicator = new ServerCommunicator(this, "login", activity);
			communicator.execute(httppost);
		} 
		catch (Exception e) {
			// Any failure while building or starting the request ends in the generic dialog.
			Utils.displayDialog(activity, "Login", "Unable to log in. Please try again later!");
		}
    }
    
    // Server callback.
    @Override
    public void reportBack(String task, JSONObject result) {
		// Hidden first, whatever the reply holds.
		activity.hideProgressDialog();
		
		try {
			// msg is read before the success flag, so a reply without msg, even a successful one,
			// goes to the catch.
			String msg = result.getString("msg");
			if (result.getBoolean("isSuccess")) {
				// premiumExpires is read as milliseconds since the epoch.
				User user = new User(result.getLong("id"), result.getString("username"), result.getString("email"),
						result.getBoolean("isTestAccount"), result.getBoolean("isPremiumAccount"),
						new Date(result.getLong("premiumExpires")));
				activity.openMainActivity(user);
			}
			else {
				// A refused login shows the server's own message.
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e) {
			// A null result, invalid JSON or a missing field all end here.
			Utils.displayDialog(activity, "Login", "Unable to log in. Please try again later!");
		}
	}
}
