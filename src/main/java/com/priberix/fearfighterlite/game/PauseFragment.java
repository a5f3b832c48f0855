/*
 * Builds the in-game pause panel, where the player sets music volume, sound volume and vibration.
 * onCreateView inflates the layout and seeds each control from stored preferences: volumes default
 * to 100 and vibration defaults to true. It then attaches listeners that save each change and push
 * it into the GameActivity or MusicManager, and hides the restart button when a tournament is set.
 * onResume places the panel below the top of the screen. show and hide toggle it through
 * transactions on the activity's support fragment manager.
 */
package com.priberix.fearfighterlite.game;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.priberix.fearfighterlite.MusicManager;
import com.priberix.fearfighterlite.R;

public class PauseFragment extends Fragment {
	
	int devHeight;
	GameActivity game;
	FragmentTransaction transaction;
	SeekBar sbMusicVolume;
	SeekBar sbSoundVolume;
	CheckBox chbVibrate;
	Button restartButton;
	
	/**
	 * Stores the activity and its height directly on the new instance, not in arguments, so
	 * onCreateView and onResume fetch the activity again through getActivity.
	 */
	public static PauseFragment getInstance(GameActivity _game){
		PauseFragment instance = new PauseFragment();
		instance.game = _game;
		instance.devHeight = _game.getDeviceHeight();
		return instance;
	}
    

    
    @Override
    public void onResume(){ 
    	super.onResume();
    	View v = getView();
    	// Reads the activity again on each resume so the margin uses the current device height.
    	game = (GameActivity)getActivity();
    	devHeight = game.getDeviceHeight();
    	// The cast expects the root view's parent to be a RelativeLayout, since inflation used
    	// that container's params.
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
    	// The top margin is 16% of the height, so a height of 1000 pixels gives a top margin of
    	// 160 pixels.
    	layoutParams.setMargins(20, (int)(devHeight * 0.16), 20, 20);
    	v.setLayoutParams(layoutParams);

    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.game_pause_fragment, container, false);
    	game = (GameActivity)getActivity();
 
    	sbMusicVolume = (SeekBar)v.findViewById(R.id.control_music_volume);    	
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(game);
    	// The stored value lies on the slider's 0 to 100 scale and falls back to 100 when nothing
    	// has been saved.
    	int musicVolume = pref.getInt(game.getString(R.string.control_music_volume), 100);
    	sbMusicVolume.setProgress(musicVolume); 
    	sbMusicVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is saved and applied only when the finger lifts, so dragging does not
				// write preferences at every step.
				int volume = seekBar.getProgress();        		
        		saveMusicVolume(volume);   
        		MusicManager.setVolume(volume);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}    		
    	});
 
    	
    	sbSoundVolume = (SeekBar)v.findViewById(R.id.control_sound_volume);    	
    	pref = PreferenceManager.getDefaultSharedPreferences(game);
    	int  soundVolume = pref.getInt(game.getString(R.string.control_sound_volume), 100);
    	sbSoundVolume.setProgress(soundVolume); 
    	sbSoundVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int volume = seekBar.getProgress();        		
        		// Sound volume reaches the game through the activity field set in saveSoundVolume,
        		// not through MusicManager.
        		saveSoundVolume(volume);           		
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}    		
    	});
    	
    	
    	chbVibrate = (CheckBox)v.findViewById(R.id.chb_vibrate);
    	boolean isVibrate = game.prefs.getBoolean(game.getString(R.string.vibrate), true);
    	chbVibrate.setChecked(isVibrate);
    	// The listener is attached after setChecked, so seeding the box from preferences does not
    	// trigger a save.
    	chbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
				saveVibrate(isChecked);
			}
		});
	
    	// Hide restart button for tournament mode
    	restartButton = (Button)v.findViewById(R.id.btn_restart);
    	if(game.tournament != null){ 		
    		restartButton.setVisibility(View.GONE);
    	}
    	
        return v;
    }
    
    public void saveMusicVolume (int val){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		editor.putInt(getString(R.string.control_music_volume), val);
		// commit writes synchronously, so the value is stored before the listener returns.
		editor.commit();    	
    }
    
    public void saveSoundVolume (int val){
    	// The float cast avoids integer division, so 75 becomes 0.75 rather than 0.
    	game.soundVolume = (float)val / 100;
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		editor.putInt(getString(R.string.control_sound_volume), val);
		editor.commit();    	
    }
    
    public void saveVibrate (boolean val){
    	SharedPreferences.Editor editor = game.prefs.edit();
    	editor.putBoolean(game.getResources().getString(R.string.vibrate), val);
    	editor.commit();
    	// Updating the activity flag lets gameplay use the new setting without reading preferences
    	// again.
    	game.isVibrate = val;
    }
    
    
    public void show(){
    	FragmentTransaction transaction = game.getSupportFragmentManager().beginTransaction();
    	// Only showing fades; hide below switches the panel off without animation.
    	transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
    	transaction.show(this);
    	transaction.commit();    	
    }
    
    public void hide(){
    	FragmentTransaction transaction = game.getSupportFragmentManager().beginTransaction();
    	transaction.hide(this);
    	transaction.commit();
    }
}
