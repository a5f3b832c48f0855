/*
 * Asks the server to start a password reset for the email address the user typed. onResume wires
 * both the keyboard's Go action and the submit button to resetPassword. resetPassword posts the
 * email and the server key as form fields to /mobile/requestpasswordreset through a
 * ServerCommunicator, with the host's progress overlay showing. The reply comes back to
 * reportBack, which hides the overlay and shows either the server's "msg" or a generic failure
 * dialog. Both paths use the activity field, so onResume must have run before either can fire.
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

import com.priberix.fearfighterlite.IServerResultHandler;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.ServerCommunicator;
import com.priberix.fearfighterlite.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements IServerResultHandler{
    private LoginActivity activity;
    private Button btnResetPassword;
	private EditText fieldEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.forgot_password_fragment, container, false);
        return v;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The host must be a LoginActivity, because the progress overlay methods are called on it.
    	activity = (LoginActivity)getActivity();
    	
    	fieldEmail = (EditText) activity.findViewById(R.id.field_forgotpassword_email);
    	fieldEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

    	    @Override
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    	        if (actionId == EditorInfo.IME_ACTION_GO) {
    	            
    	        	resetPassword();
    	        }
    	        // Returning false leaves the event unconsumed, so the keyboard still gets its
    	        // default Go handling after the request starts.
    	        return false;
    	    }
    	});
    	
    	btnResetPassword = (Button) activity.findViewById(R.id.forgotpassword_btn_submit);
	    btnResetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
    }
    
    public void resetPassword() {
    	String email = fieldEmail.getText().toString();
		
		// With an empty field nothing happens: no request is sent and no message is shown.
		if (!email.equals("")) {
			String baseURL = getActivity().getString(R.string.base_url);
			
			try {
				HttpPost httppost = new HttpPost(baseURL + "/mobile/requestpasswordreset");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("key", getString(R.string.server_key)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				// Put up "Loading" dialog
				activity.showProgressDialog();
				
				// This fragment is the result handler, so the server's reply arrives in reportBack
				// below, tagged "passwordreset".
				ServerCommunicator communicator = new ServerCommunicator(this, "passwordreset", activity);
				communicator.execute(httppost);
			} 
			catch (Exception e) {
				// Reached when building or starting the request throws, for example while encoding
				// the form entity.
				Utils.displayDialog(activity, "Password reset", "Unable to reset password. Please try again later!");
			}
		}
    }

	@Override
	public void reportBack(String task, JSONObject result) {
		// The overlay is hidden first, so every outcome below clears it.
		activity.hideProgressDialog();
		
		if (result == null) {
			Utils.displayDialog(activity, "Password reset", "Unable to reset password. Please try again later!");
		}
		else {
			try {
				// getString throws if the reply has no "msg" key; the catch turns that into the
				// generic failure dialog.
				String msg = result.getString("msg");
				Utils.displayDialog(activity, "Password reset", msg);
			}
			catch (Exception e) {
				Utils.displayDialog(activity, "Password reset", "Unable to reset password. Please try again later!");
			}
		}
		
	}
}
