/*
 * Shows an options screen with two volume seek bars (music and sound) and three check boxes (tour
 * start notices, tour result notices and vibration), all stored in the host activity's
 * SharedPreferences. Each time the fragment resumes, onResume looks up the views and reads each
 * value under a key taken from a string resource. Missing volumes default to 100 and missing flags
 * default to true. It then attaches listeners that pass each new value to the matching save
 * method, which commits it under that same key. The show method puts the activity's options
 * fragment into the top container with fade animations.
 */
package com.priberix.fearfighterlite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.List;

public class OptionsFragment extends Fragment {

	public static final int NAV_OPTION_ACCELEROMETER = 0;
	public static final int NAV_OPTION_TOUCH = 1;
	public static final int NAV_OPTION_KEYBOARD = 2;
	public static final int NAV_OPTION_D_PAD = 3;

	private List<Integer> controlOptions;
	private int activeControlOption;

	/**
	 * Set by getInstance and set again in onResume from getActivity(). A fragment the system
	 * recreates on its own is built without getInstance, so this would otherwise stay null.
	 */
	private MainActivity activity;
	ImageView leftArrow;
	ImageView rightArrow;
	SeekBar sbMusicVolume;
	SeekBar sbSoundVolume;
	CheckBox chbTourStart;
	CheckBox chbTourResult;
	CheckBox chbVibrate;

	/**
	 * Builds the fragment and hands it the host activity up front, so show() can run before the
	 * fragment is attached.
	 */
	public static OptionsFragment getInstance(MainActivity activity) {
		OptionsFragment fragment = new OptionsFragment();
		fragment.activity = activity;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.options_fragment, container,
				false);
		Log.d("TAG", "onCreateView");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every later step reads prefs and resources through this reference, so it has to be
		// refreshed before the view lookups below.
		activity = ((MainActivity) getActivity());

		// The views are looked up and the listeners attached on every resume, not once in
		// onCreateView. A new listener object replaces the old one each time.
		sbMusicVolume = (SeekBar) getView().findViewById(
				R.id.control_music_volume);

		// The key is a string resource, so reading and saving stay in step as long as both use the
		// same id. The 100 default applies only until the first save. setProgress clamps the value
		// to the bar's range.
		int musicVolume = activity.prefs.getInt(activity.resources
				.getString(R.string.control_music_volume), 100);
		sbMusicVolume.setProgress(musicVolume);
		sbMusicVolume
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// The value is written only when a drag ends, so one gesture gives one commit
					// rather than one per progress step.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int value = seekBar.getProgress();
						saveMusicVolume(value);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		sbSoundVolume = (SeekBar) getView().findViewById(
				R.id.control_sound_volume);
		int soundVolume = activity.prefs.getInt(activity.resources
				.getString(R.string.control_sound_volume), 100);
		sbSoundVolume.setProgress(soundVolume);
		sbSoundVolume
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int value = seekBar.getProgress();
						saveSoundVolume(value);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		chbTourStart = (CheckBox) getView().findViewById(R.id.chb_tour_start);
		// The box is checked before its listener is attached, so restoring the saved state does
		// not trigger a save of the same value.
		boolean isNotifyTourStart = activity.prefs.getBoolean(
				activity.resources.getString(R.string.notify_tour_start), true);
		chbTourStart.setChecked(isNotifyTourStart);
		chbTourStart
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						saveTourStartState(isChecked);
					}
				});

		chbTourResult = (CheckBox) getView().findViewById(R.id.chb_tour_result);
		boolean isNotifyTourResult = activity.prefs.getBoolean(
				activity.resources.getString(R.string.notify_tour_result), true);
		chbTourResult.setChecked(isNotifyTourResult);
		chbTourResult
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						saveTourResultState(isChecked);					}
				});
		
		chbVibrate = (CheckBox) getView().findViewById(R.id.chb_vibrate);
		boolean isVibrate = activity.prefs.getBoolean(
				activity.resources.getString(R.string.vibrate), true);
		chbVibrate.setChecked(isVibrate);
		chbVibrate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						saveVibrate(isChecked);					}
				});

	}

	/**
	 * Each save method opens a fresh editor, writes one value and calls commit(), which writes to
	 * storage synchronously on the calling UI thread.
	 */
	public void saveMusicVolume(int value) {
		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putInt(activity.resources
				.getString(R.string.control_music_volume), value);
		editor.commit();
	}

	public void saveSoundVolume(int value) {
		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putInt(activity.resources
				.getString(R.string.control_sound_volume), value);
		editor.commit();
	}

	public void saveTourStartState(boolean value) {
		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putBoolean(activity.resources
				.getString(R.string.notify_tour_start), value);
		editor.commit();
	}
	
	public void saveTourResultState(boolean value) {
		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putBoolean(activity.resources
				.getString(R.string.notify_tour_result), value);
		editor.commit();
	}
	
	public void saveVibrate(boolean value) {
		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putBoolean(activity.resources
				.getString(R.string.vibrate), value);
		editor.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Shows this fragment in the top fragment container
	public void show() {
		// setCustomAnimations takes its ids in the order enter, exit, pop-enter, pop-exit. So
		// fade-in plays for the incoming fragment and fade-out for the outgoing one.
		FragmentTransaction transaction = activity
				.getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(R.anim.fragment_fade_in,
				R.anim.fragment_fade_out, R.anim.fragment_fade_out,
				R.anim.fragment_fade_in);

		// The container receives the activity's optionsFragment field, which need not be this
		// instance. Whatever fragment currently sits in top_fragment_container is removed.
		transaction.replace(R.id.top_fragment_container,
				activity.optionsFragment);
		transaction.commit();
	}
}
