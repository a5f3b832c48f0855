/*
 * Registers a new account from a username, a password and an email, each with its confirmation
 * field except the username. onResume looks the fields up in the host LoginActivity and wires the
 * Go key on the confirm-email field and the submit button to submit. submit checks the fields
 * locally, then posts them with the server key to /mobile/registeruser while the activity's
 * progress overlay is shown. reportBack hides the overlay and toasts the server's message. Only
 * when the reply reports isSuccess does it build a User from the reply and pass it to
 * openMainActivity, which leaves the login screen.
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

public class RegisterFragment extends Fragment implements IServerResultHandler{
	private static final String TAG = "RegisterFragment";
    
	private LoginActivity activity;
    private Button btnSubmit;
    
	private EditText fieldUsername;
    private EditText fieldPassword;
    private EditText fieldConfirmPassword;
	private EditText fieldEmail;
	private EditText fieldConfirmEmail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.register_fragment, container, false);
        return v;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The views belong to this fragment's layout but are found through the activity once the
    	// fragment is attached, so onResume must run before submit.
    	activity = (LoginActivity)getActivity();


    	fieldUsername = (EditText) activity.findViewById(R.id.field_register_username);
    	fieldPassword = (EditText) activity.findViewById(R.id.field_register_password);
    	fieldConfirmPassword = (EditText) activity.findViewById(R.id.field_register_confirm_password);
    	fieldEmail = (EditText) activity.findViewById(R.id.field_register_email);
    	fieldConfirmEmail = (EditText) activity.findViewById(R.id.field_register_confirm_email);
    	// Only the last field, confirm email, submits on the keyboard's Go action; the other
    	// fields keep their default action.
    	fieldConfirmEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

    	    @Override
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    	        if (actionId == EditorInfo.IME_ACTION_GO) {
    	            
	        		submit();
    	        }
    	        // Returning false leaves the Go event unconsumed, so default keyboard handling
    	        // still runs.
    	        return false;
    	    }
    	});
    	
    	btnSubmit = (Button) activity.findViewById(R.id.register_btn_submit);
	    btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
    }
    
    public void submit() {
    	String username = fieldUsername.getText().toString();
		String password = fieldPassword.getText().toString();
		String confirmPassword = fieldConfirmPassword.getText().toString();
		String email = fieldEmail.getText().toString();
		String confirmEmail = fieldConfirmEmail.getText().toString();
		
		// Each pair must match and the username must be at least 5 characters, e.g. "abcd" is
		// rejected and "abcde" accepted. Empty passwords or emails still pass if their
		// confirmations are also empty.
		if (password.equals(confirmPassword) && email.equals(confirmEmail) && username.length() > 4) {
			// The request carries the Utils.encryptMD5 output in place of the typed password.
			password = Utils.encryptMD5(password);
			
			String baseURL = getActivity().getString(R.string.base_url);
			
			try {
				HttpPost httppost = new HttpPost(baseURL + "/mobile/registeruser");
				// The capacity of 4 matches the four form fields added below.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
					
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("key", getString(R.string.server_key)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					
				// Put up "Loading" dialog
				activity.showProgressDialog();
				
				// The reply returns to this fragment's reportBack, tagged "register".
				ServerCommunicator communicator = new ServerCommunicator(this, "register", activity);
				communicator.execute(httppost);
			} 
			catch (Exception e) {
				Utils.displayDialog(activity, "Registration", "Unable to register. Please try again later!");
			}
		}
		else {
			// Any failed check shows this same toast, without saying which field is wrong.
			Toast.makeText(activity, "Fill them out!!", Toast.LENGTH_SHORT).show();
    	}
    }
    
    // Server callback.
    @Override
    public void reportBack(String task, JSONObject result) {
		// The overlay is hidden before anything else, so it clears for null, failed and successful
		// replies alike.
		activity.hideProgressDialog();
		
		if (result == null) {
			Utils.displayDialog(activity, "Registration", "Unable to register. Please try again later!");
		}
		else {
			try {
				String msg = result.getString("msg");
				// The server's message is shown whether or not the registration succeeded.
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				
				// Any missing key from here on throws; the catch then shows the generic dialog
				// after the message toast has already appeared.
				boolean isSuccess = result.getBoolean("isSuccess");
				
				if (isSuccess) {
					Long id = result.getLong("id");
					String email = result.getString("email");
					String username = result.getString("username");
					boolean isTestAccount = result.getBoolean("isTestAccount");
					boolean isPremiumAccount = result.getBoolean("isPremiumAccount");
					// Date(long) reads premiumExpires as milliseconds since the epoch, so a value
					// of 0 maps to the epoch start.
					Date premiumExpires = new Date(result.getLong("premiumExpires"));
					
					User user = new User(id, username, email, isTestAccount, isPremiumAccount, premiumExpires);
					
					// Stores the new user locally and finishes the login activity, so the
					// registration screen is not returned to.
					activity.openMainActivity(user);
				}
			}
			catch (Exception e) {
				Utils.displayDialog(activity, "Registration", "Unable to register. Please try again later!");
			}
		}
		
	}
}
