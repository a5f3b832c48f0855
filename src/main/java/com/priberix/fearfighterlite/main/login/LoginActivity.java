/*
 * Serves as the entry screen and decides whether the user sees it at all. If the local database
 * already holds a User, onCreate hands that user to openMainActivity and returns without building
 * any UI. Otherwise it shows the login layout and swaps the login, register and forgot-password
 * fragments into one container as the ScrollingMenu selection changes. It also starts a version
 * check whose reply may force the user to update. Google+ sign-in runs through a
 * PlusClientFragment, and its result feeds loginFragment. openMainActivity stores the user,
 * handles GCM registration and replaces this activity with MainActivity. MusicManager.SHOULD_STOP
 * links onResume, onPause and openMainActivity, so music keeps playing only when leaving for the
 * main screen.
 */
package com.priberix.fearfighterlite.main.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.priberix.fearfighterlite.DatabaseHelper;
import com.priberix.fearfighterlite.IServerResultHandler;
import com.priberix.fearfighterlite.MainActivity;
import com.priberix.fearfighterlite.MusicManager;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.ScrollingMenu;
import com.priberix.fearfighterlite.ServerCommunicator;
import com.priberix.fearfighterlite.main.models.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
* This is the landing page for the app.
* It lets users log in, or register, or initiate the forgotten password process.
*/
public class LoginActivity extends FragmentActivity implements ScrollingMenu.ScrollingMenuListener, IServerResultHandler, View.OnClickListener, PlusClientFragment.OnSignedInListener{
	/**
	 * Static so other code can read it without an instance; it only holds a value after onCreate
	 * has run at least once.
	 */
	public static String SERVER_URL;
	
	private static final String TAG = "LoginActivity";
	
	private DatabaseHelper db;

	private LoginFragment loginFragment;

	private RegisterFragment registerFragment;

	private ForgotPasswordFragment forgotPasswordFragment;
	
	private ScrollingMenu scrollingMenu;
	
	/**
	 * Holds three bitmaps whose order matches the selection indexes 0 to 2 in
	 * onScrollingMenuSelected.
	 */
	List<Bitmap> menuPoints;
	
	static final String DISPLAY_MESSAGE_ACTION = "com.priberix.fearfighterlite.DISPLAY_MESSAGE";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Assigned only when the login layout is shown; the fragments toggle it through
	 * showProgressDialog and hideProgressDialog around their requests.
	 */
	public RelativeLayout progressDialog;
	
	// G+
	public static final int REQUEST_CODE_PLUS_CLIENT_FRAGMENT = 0;

    /**
     * Created only on the login branch of onCreate and used by onClick and onActivityResult.
     */
    private PlusClientFragment mSignInFragment;

    /**
     * Stays null until onSignedIn runs; onClick uses it to decide between starting sign-in and
     * logging in.
     */
    private Person currentPlusPerson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		SERVER_URL = getString(R.string.base_url) + "/mobile";
		
		// The three fragments are created once and reused, so switching back and forth in the menu
		// shows the same instances.
		registerFragment = new RegisterFragment();
		forgotPasswordFragment = new ForgotPasswordFragment();
		loginFragment = new LoginFragment();
		
		// Create db if non-existent
		db = new DatabaseHelper(this);
		
		// If a user exists in the db, bypass login screen and go straight to the main page
		User user = db.getUser();
		// A null user means no one is stored locally, so the login UI is built.
		if(user == null){
			RelativeLayout loginLayout = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.login_layout, null);

			setContentView(loginLayout);
				
			// "Loading" dialog
			progressDialog = (RelativeLayout) findViewById(R.id.custom_progress_dialog);
			// Returning true consumes every touch, so while the overlay is visible the controls
			// underneath cannot be used.
			progressDialog.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			scrollingMenu = (ScrollingMenu) findViewById(R.id.login_menu);
			
			// Menus and points
			menuPoints = new ArrayList<Bitmap>();
			menuPoints.add(BitmapFactory.decodeResource(getResources(), R.drawable.menu_login));
			menuPoints.add(BitmapFactory.decodeResource(getResources(), R.drawable.menu_registration));
			menuPoints.add(BitmapFactory.decodeResource(getResources(), R.drawable.menu_forgot_password));
			
			// Shows the login fragment first, before the user touches the menu.
			onScrollingMenuSelected(0);
			
			// Let's check version
			try {
				String baseURL = getString(R.string.base_url);
				
				HttpPost httppost = new HttpPost(baseURL + "/mobile/getmobileappversion");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("key", getString(R.string.server_key)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				// The activity is its own handler, so the reply arrives in reportBack, tagged
				// "CheckAppVersion".
				ServerCommunicator communicator = new ServerCommunicator(this, "CheckAppVersion", this);
				communicator.execute(httppost);
			}
			catch (Exception e) {
			}
		}
		else {
			// openMainActivity finishes this activity, so the code below must not run on this
			// branch.
			openMainActivity(user);
			// No login layout was set, so the views below do not exist
			return;
		}
		
		mSignInFragment = PlusClientFragment.getPlusClientFragment(this, MomentUtil.VISIBLE_ACTIVITIES);
		
		LinearLayout fragmentCont = (LinearLayout) findViewById(R.id.top_fragment_container);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentCont.getLayoutParams();
		// Sets a bottom margin of 15% of screen height, e.g. a 1920 px tall display gives
		// (int)(1920 * 0.15f) = 288 px below the fragment container.
		params.setMargins(0, 0, 0, (int)(getDeviceHeight()*0.15f));
		
		// The ScrollingMenu is given this activity as listener, the screen width and the three
		// menu bitmaps, and reports choices to onScrollingMenuSelected.
		scrollingMenu.init(this, this, getDeviceWidth(), 2, menuPoints);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MusicManager.initialize(this);
		MusicManager.setMode(MusicManager.MODE_PREGAME);
		MusicManager.start(this);
		// Set to true so that onPause pauses the music when the user leaves; openMainActivity
		// clears it so music continues into MainActivity.
		MusicManager.SHOULD_STOP = true;
		Log.d(TAG, "onResume");
	}
	
	public void addLoginFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The four animations are enter, exit, pop-enter and pop-exit; the transaction is not
		// added to the back stack, so Back does not step between fragments.
		transaction.setCustomAnimations(R.anim.fragment_fade_in, 
			  					    	R.anim.fragment_fade_out, 
			  					    	R.anim.fragment_fade_out,
			  					    	R.anim.fragment_fade_in);
		// replace removes whichever fragment is currently in the container, so only one of the
		// three is shown at a time.
		transaction.replace(R.id.top_fragment_container, loginFragment);
		transaction.commit();
	}
	
	public void addRegisterFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_fade_in, 
			  					    	R.anim.fragment_fade_out, 
			  					    	R.anim.fragment_fade_out,
			  					    	R.anim.fragment_fade_in);
		transaction.replace(R.id.top_fragment_container, registerFragment);
		transaction.commit();
	}
	
	public void addForgotPasswordFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_fade_in, 
			  					    	R.anim.fragment_fade_out, 
			  					    	R.anim.fragment_fade_out,
			  					    	R.anim.fragment_fade_in);
		transaction.replace(R.id.top_fragment_container, forgotPasswordFragment);
		transaction.commit();
	}
	
	public void addFragment(int level) {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (MusicManager.SHOULD_STOP) {
			MusicManager.pause();
		}
		Log.d(TAG, "onPause");
	}
	
	public void openMainActivity(final User user) {
		
		// Storing the user here is what lets the next launch skip the login screen.
		db.addUser(user);
		
		// These GCMRegistrar checks verify that the device and the manifest support GCM before any
		// registration is attempted.
		GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);
        // An empty registration id means the device has not registered with GCM yet; register
        // starts that asynchronously.
        if (regId.equals("")) {
        	// Automatically registers application on startup.
            GCMRegistrar.register(this, SENDER_ID);
        } else {
        	// Device is already registered on GCM, check server.
            Log.d("TAG", "Device registered");
            if (!GCMRegistrar.isRegisteredOnServer(this)) {
                final LoginActivity activity = this;
                // The server registration is a network call, so it runs in an AsyncTask off the
                // main thread.
                AsyncTask<Void, Void, Void> mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                    	Log.d("TAG", "Calling serverutils");
                        // Sends the stored user's id together with the GCM registration id,
                        // linking the two on the server.
                        ServerUtilities.register(activity, user.getId(), regId);
                        return null;
                    }
                };
                mRegisterTask.execute(null, null, null);
            } 
        }
        
        // Cleared before the transition so that this activity's onPause does not pause the music.
        MusicManager.SHOULD_STOP = false;
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Finishing before starting MainActivity means Back from the main screen does not return
		// to login.
		this.finish();
		startActivity(intent);
	}
	
	@SuppressLint("NewApi")
	public int getDeviceWidth() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width;
		// From API 13 the display size comes from getSize; older devices fall back to the
		// deprecated getWidth.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();  // deprecated
		}
		
		return width;
	}
	
	@SuppressLint("NewApi")
	public int getDeviceHeight() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height;
		// Uses the same API-level split as getDeviceWidth, reading the height instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		} else {
			height = display.getHeight();  // deprecated
		}
		
		return height;
	}
	
	@Override
	public void onScrollingMenuSelected(int selection) {
		// Indexes match the menuPoints order; any other value leaves the current fragment in
		// place.
		switch(selection) {
		
		case 0:
			addLoginFragment();
			break;
			
		case 1:
			addRegisterFragment();
			break;
			
		case 2:
			addForgotPasswordFragment();
			break;
			
		}
	}
	
	// This is used to tell if this phone is running the version required to use the application
	@Override
	public void reportBack(String task, JSONObject result) {
		if (result != null) {
			try {
				// getDouble throws if the key is missing, and the error is only logged below. For
				// example, a server value of 1.2 against a local 1.1 shows the dialog, while equal
				// values do nothing.
				double mobileAppVersion = result.getDouble("mobileAppVersion");
				double userMobileAppVersion = Double.parseDouble(getString(R.string.mobile_app_version));
				
				if (mobileAppVersion > userMobileAppVersion) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setTitle("Application version mismatch")
						   .setMessage("You must download the latest version of the application")
						   .setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens the download link and then finishes this activity, so
									// an outdated build cannot continue to log in.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_download_link))));
									finish();
								}
							}).show();
				}
				
			}
			catch (Exception e) {
				Log.d("NewsFragment", "Error at reportBack: " + e.getMessage());
			}
		}
		
	}

	// This is for G+
	@Override
	public void onClick(View v) {
		// Only the Google+ sign-in button is handled; clicks from other views are ignored.
		switch (v.getId()) {
        case R.id.sign_in_button:
            // The first tap starts sign-in; once onSignedIn has stored the person, a later tap
            // logs in with that person and the signed-in email.
            if (currentPlusPerson == null) {
                mSignInFragment.signIn(REQUEST_CODE_PLUS_CLIENT_FRAGMENT);
            } else {
            	loginFragment.loginWithPlusUser(currentPlusPerson, mSignInFragment.getLoggedinEmail());
            }
            break;
        }
	}
	
	@Override
	public void onSignedIn(PlusClient plusClient) {
		currentPlusPerson = plusClient.getCurrentPerson();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
            Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Forwarded so the sign-in fragment can finish flows it started with
        // REQUEST_CODE_PLUS_CLIENT_FRAGMENT.
        mSignInFragment.handleOnActivityResult(requestCode, responseCode, intent);
    }
	
	public void showProgressDialog() {
		progressDialog.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressDialog() {
		progressDialog.setVisibility(View.GONE);
	}
}
