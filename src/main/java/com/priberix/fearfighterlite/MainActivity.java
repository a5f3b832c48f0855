/*
 * Hosts the main screen after login. It loads the stored user through DatabaseHelper and sends the
 * app back to LoginActivity if none exists. It builds five fragments and a ScrollingMenu of five
 * bitmaps, and onScrollingMenuSelected maps the chosen index to the matching fragment's show().
 * Its public fields (db, user, prefs, resources, the fragments, mGaTracker, progressDialog) are
 * read directly by those fragments; NewsFragment, for example, uses db, newsFragment and
 * mGaTracker. Each resume rereads the user, ends an expired premium, and loads or hides the banner
 * ad. Music follows the same SHOULD_STOP pattern as the intro screen, and Back asks for
 * confirmation before quitting.
 */
package com.priberix.fearfighterlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.priberix.fearfighterlite.main.login.LoginActivity;
import com.priberix.fearfighterlite.main.models.User;
import com.priberix.fearfighterlite.main.tournaments.TournamentsFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity implements ScrollingMenu.ScrollingMenuListener{

	public static final String TAG = "MainActivity";
	
	public DatabaseHelper db;
	public User user;
	public SharedPreferences prefs;
	public Resources resources;
	
	public OptionsFragment optionsFragment;
	public ProfileFragment profileFragment;
	public PracticeFragment practiceFragment;
	public TournamentsFragment tournamentsFragment;
	public NewsFragment newsFragment;
	
	public RelativeLayout progressDialog;
	
	RelativeLayout mainLayout;
	ScrollingMenu scrollingMenu;
	List<Bitmap> menuPoints;
	
	GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	//Advertisement
	private AdView ad;
	private AdRequest adRequest;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "onCreate");
        
        db = new DatabaseHelper(this);
        
        // A null user ends setup here. logout then returns to the login screen, and none of the
        // views or fragments below are built.
        user = db.getUser();
		
        if(user == null) {
        	//Something bad happened
        	logout();
        	return;
        }
        
        mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(getString(R.string.analytics_key));
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        resources = getResources();
     
        // These two fragments are created before setContentView. NewsFragment.getInstance, further
        // down, starts its server request as soon as it is called.
        optionsFragment = OptionsFragment.getInstance(this);
        profileFragment = ProfileFragment.getInstance(this);
        mainLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.main, null);
        setContentView(mainLayout);
        progressDialog = (RelativeLayout) findViewById(R.id.custom_progress_dialog);
        // Swallow touches while the progress overlay is shown
        progressDialog.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        }
        );
        practiceFragment = PracticeFragment.getInstance(this);
        tournamentsFragment = TournamentsFragment.getInstance(this);
        newsFragment = NewsFragment.getInstance(this);
        
        
        if (!user.isPremiumAccount()) {
			// Look up the AdView and prepare a request.
			ad = (AdView) findViewById(R.id.adView);
			adRequest = new AdRequest();
			adRequest.addTestDevice("9BDD329DCF5A42AB967AD3BBE9AEF4C6");
			adRequest.addTestDevice("0D5EDA7C4A70871AED851D2BC7EF6F48");
		}
        
        
        
        //Build menu and set the appropriate fragment
        scrollingMenu = (ScrollingMenu) findViewById(R.id.main_menu);
        // The bitmap order must match the indices in onScrollingMenuSelected: 0 practice, 1 news,
        // 2 options, 3 tournaments, 4 profile.
        menuPoints = new ArrayList<Bitmap>();
        menuPoints.add(BitmapFactory.decodeResource(getResources(), R.drawable.menu_practice));
        menuPoints.add(BitmapFactory.decodeResource(getResources(), R.drawable.menu_news));
        menuPoints.add(BitmapFactory.decodeResource(getResources(), R.drawable.menu_options));
        menuPoints.add(BitmapFactory.decodeResource(getResources(), R.drawable.menu_tournaments));
        menuPoints.add(BitmapFactory.decodeResource(getResources(), R.drawable.menu_profile));

        scrollingMenu.init(this, this, getDeviceWidth(), 2, menuPoints);
        // Starts on the practice fragment, index 0.
        onScrollingMenuSelected(0);
        //Clipping routine
        LinearLayout fragmentCont = (LinearLayout)findViewById(R.id.top_fragment_container);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fragmentCont.getLayoutParams();
		// The bottom margin is a quarter of the display height, e.g. 1280 px gives 320 px, so the
		// fragment area stays out of the bottom quarter of the screen.
		params.setMargins(0, 0, 0, (int) (getDeviceHeight() * 0.25f));
        
        
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The user is reread on every resume, so changes stored while another screen was in front
    	// are picked up here.
    	user = db.getUser();
    	
    	Log.d(TAG, "onResume ");
    	
    	MusicManager.initialize(this);
        MusicManager.setMode(MusicManager.MODE_PREGAME);
        MusicManager.start(this);
        MusicManager.SHOULD_STOP = true;
        
        //Check if premium is expired
        if(user.isPremiumAccount() && user.getPremiumExpires().before(new Date())) {
        	//Premium is over
        	user.setPremiumAccount(false);
        	// The change is saved, so later reads of the user, including the one on the next
        	// resume, also see a non-premium account.
        	db.updateUser(user);
        }
        
        // The expiry check runs first, so a premium account that lapsed on this resume is already
        // treated as non-premium here.
        if (ad != null && !user.isPremiumAccount()) {
			ad.loadAd(adRequest);
		} else if (ad != null) {
			ad.setVisibility(View.GONE);
		}
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if(MusicManager.SHOULD_STOP)
    		MusicManager.pause();
    	Log.d(TAG, "onPause");
    	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Log.d(TAG, "onDestroy");
    	
    }
    
    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public int getDeviceWidth() {
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	int width;
    	// Display.getSize exists from API 13 (HONEYCOMB_MR2). Older devices fall back to the
    	// deprecated getWidth, which is why the lint and deprecation warnings are suppressed.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
    		Point size = new Point();
    		display.getSize(size);
    		width = size.x;
    	} else {
    		width = display.getWidth();
    	}
    	return width;
    }
    
    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public int getDeviceHeight() {
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	int height;
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
    		Point size = new Point();
    		display.getSize(size);
    		height = size.y;
    	} else {
    		height = display.getHeight();
    	}
    	return height;
    }
    
    @Override
	public void onScrollingMenuSelected(int selected) {
    	// Indices follow the bitmap order built in onCreate. Any other value does nothing.
    	switch (selected) {
		case 0:
			practiceFragment.show();
			break;
		case 1:
			newsFragment.show();
			break;
		case 2:
			optionsFragment.show();
			break;
		case 3:
			tournamentsFragment.show();
			break;
		case 4:
			profileFragment.show();
			break;
		default:
			break;
		}
	}
    
    public void logout() {
    	// The stored user is deleted and push messages unregistered only if a user was loaded.
    	// When onCreate found no user, this just switches screens.
    	if(user != null) {
    		db.deleteUser();
    		GCMRegistrar.unregister(this);
    	}
    	// False so the onPause caused by leaving this screen does not pause the music.
    	MusicManager.SHOULD_STOP = false;
		//Need to login again
		Intent intent = new Intent(this, LoginActivity.class);
		finish();
		startActivity(intent);
    }
    
    public void showProgressDialog() {
    	progressDialog.setVisibility(View.VISIBLE);
    }
    
    public void hideProgressDialog() {
    	progressDialog.setVisibility(View.GONE);
    }
   
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back is always consumed here. Only the dialog's positive button finishes the
	    	// activity; any other button just closes the dialog.
	    	Utils.displayOptionDialog(this, "Quit?", "Yes", "No", new View.OnClickListener(){
	    		public void onClick(View v) {
	    			switch (v.getId()) {
					case R.id.positiveButton:
						finish();
						break;
					default:
						break;
					}
	    		}
	    	});
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
    
}
