/*
 * Plays a short animated intro at most once per 24 hours and then hands off to MainActivity; on
 * other launches it goes straight to MainActivity. The time of the last shown intro is kept in the
 * default shared preferences. onResume starts the pregame music and queues four Timer tasks, at 1,
 * 2, 2.5 and 3.5 seconds, that reveal the logo parts and then switch screens. View changes are
 * posted with runOnUiThread because Timer tasks run on a background thread.
 * MusicManager.SHOULD_STOP is set true while the intro is on screen and cleared just before the
 * handoff, so onPause stops the music only when the user leaves some other way.
 */
package com.priberix.fearfighterlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity {
	
	ImageView fearFighter, whiteStripe, redStripe;
	LinearLayout musicByContainer;
	
	GoogleAnalytics mGaInstance;
	Tracker mGaTracker;
	Timer timer;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        
        fearFighter = (ImageView) findViewById(R.id.fearfighter);
        whiteStripe = (ImageView) findViewById(R.id.logo_white_stripe);
        redStripe = (ImageView) findViewById(R.id.logo_red_stripe);
        musicByContainer = (LinearLayout) findViewById(R.id.music_by_container);
        
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	long lastIntroShown = prefs.getLong("last_intro_shown", 0);
    	long now = new Date().getTime();
    	// The window is 1000*60*60*24 = 86,400,000 ms, which fits in an int. On first run the
    	// stored value defaults to 0, so the difference is huge and the intro shows.
    	if( (now - lastIntroShown) > 1000 * 60 * 60 * 24 ) {
    		//Show the intro each day
    		SharedPreferences.Editor edit = prefs.edit();
    		// The timestamp is written only when the intro is shown, so the next 24-hour skip
    		// window counts from this moment.
    		edit.putLong("last_intro_shown", now);
    		edit.commit();
    		
    		// Analytics only records a view for launches that actually show the intro.
    		mGaInstance = GoogleAnalytics.getInstance(this);
    		mGaTracker = mGaInstance.getTracker(getString(R.string.analytics_key));
    		mGaTracker.sendView("/Intro Activity");
    	} else {
    		//don't show the intro
    		Intent intent = new Intent(this, MainActivity.class);
    		startActivity(intent);
    		// Finishing keeps this screen off the back stack, so Back from MainActivity does not
    		// return here.
    		finish();
    	}
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		MusicManager.initialize(this);
		MusicManager.setMode(MusicManager.MODE_PREGAME);
		MusicManager.start(this);
		// True means any pause from now on, such as leaving the app mid-intro, also pauses the
		// music in onPause.
		MusicManager.SHOULD_STOP = true;
		
		Animation fadein = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadein.setDuration(6000);
		musicByContainer.startAnimation(fadein);
		
		// A fresh Timer is needed on every resume because onPause cancels it, and a cancelled
		// Timer cannot schedule again. Leaving mid-intro drops the pending steps, so returning
		// replays the sequence from the start.
		timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						fearFighter.setVisibility(View.VISIBLE);
						Animation fadein = AnimationUtils.loadAnimation(IntroActivity.this, android.R.anim.fade_in);
						fadein.setDuration(1000);
						fearFighter.startAnimation(fadein);
					}
				});
			}
		}, 1000);
		
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						whiteStripe.setVisibility(View.VISIBLE);
						whiteStripe.startAnimation(AnimationUtils.loadAnimation(IntroActivity.this, android.R.anim.slide_in_left));
					}
				});
			}
		}, 2000);

		
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						redStripe.setVisibility(View.VISIBLE);
						redStripe.startAnimation(AnimationUtils.loadAnimation(IntroActivity.this, android.R.anim.slide_in_left));
					}
				});
			}
		}, 2500);
		
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				// Cleared before starting MainActivity so that the onPause caused by this switch
				// leaves the music running.
				MusicManager.SHOULD_STOP = false;
				Intent intent = new Intent(IntroActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 3500);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		timer.cancel();
		if(MusicManager.SHOULD_STOP)
			MusicManager.pause();
	}
	
}
