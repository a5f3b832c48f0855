/*
 * Keeps all app music in static state shared by every activity: the current mode, one
 * AndroidAudio, the current game track, the last volume and the SHOULD_STOP flag. Only MODE_GAME
 * produces sound. In MODE_PREGAME, start does nothing and pause only releases the audio object.
 * initialize creates the AndroidAudio once, and pause clears IS_INITIALIZED so the next initialize
 * or start builds a new one. Game tracks are picked at random from four assets, never the same one
 * twice in a row, and each finished track chains to the next through its completion listener.
 */
package com.priberix.fearfighterlite;

import android.app.Activity;
import android.media.MediaPlayer;

import com.priberix.fearfighterlite.framework.impl.AndroidAudio;
import com.priberix.fearfighterlite.framework.impl.AndroidMusic;

import java.util.Random;

public class MusicManager {

	public static final int MODE_PREGAME = 0;
	public static final int MODE_GAME = 1;
	
	static int MODE;
	
	static AndroidAudio audio;
	static AndroidMusic preGameBackgroundMusic;
	static AndroidMusic gameBackgroundMusic;
	static boolean IS_INITIALIZED = false;
	static float volume;
	
	static final int MUSIC_IGAZ_HANG = 1;
	static final int MUSIC_ACELBA_ZARVA = 2;
	static final int MUSIC_METALHABORU = 3;
	static final int MUSIC_SEMMI_NEM_ELEG = 4;
	
	/**
	 * Activities set this true on resume and false right before a deliberate screen change. Their
	 * onPause pauses the music only while it is true.
	 */
	public static boolean SHOULD_STOP = false;
	
	
	
	public static void initialize(Activity activity) {
		if(!IS_INITIALIZED) {
			audio = new AndroidAudio(activity);
			IS_INITIALIZED = true;
		}
	}
	
	public static void setVolume(float volume) {
		// The volume is taken on a 0–100 scale and mapped to 0–1, e.g. 50 becomes 0.5. A game
		// track must already exist when this is called.
		gameBackgroundMusic.setVolume(volume / 100.0f);
		MusicManager.volume = volume;
	}
	
	public static void changeGameBackgroundMusic(int currentMusic) {
		Random r = new Random();
		// nextInt(4)+1 gives 1..4, and the loop redraws until the value differs from currentMusic.
		// For example, if the current track is 3 and 3 is drawn, it draws again. Passing 0 accepts
		// the first draw.
		int nextMusicRandom = r.nextInt(4) + 1;
		while(true) {
			if(nextMusicRandom != currentMusic)
				break;
			nextMusicRandom = r.nextInt(4) + 1;
		}
		final int nextMusic = nextMusicRandom;
		String musicLocation = "";
		
		switch (nextMusic) {
		case MUSIC_IGAZ_HANG:
			musicLocation = "music/egy_igaz_hang.mp3";
			break;
		case MUSIC_ACELBA_ZARVA:
			musicLocation = "music/acelba_zarva.mp3";
			break;
		case MUSIC_METALHABORU:
			musicLocation = "music/metalhaboru.mp3";
			break;
		case MUSIC_SEMMI_NEM_ELEG:
			musicLocation = "music/semmi_nem_eleg.mp3";
			break;
		default:
			break;
		}
		
		// The listener keeps nextMusic so that the next pick avoids repeating this track.
		gameBackgroundMusic = audio.newMusic(musicLocation, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The finished player is released, a new track replaces gameBackgroundMusic and
				// starts, and the stored volume is applied again because the new player does not
				// inherit it.
				mp.release();
				changeGameBackgroundMusic(nextMusic);
				gameBackgroundMusic.play();
				setVolume(volume);
			}
		});
	}
	
	
	
	public static void setMode(int mode) {
		MODE = mode;
	}
	
	public static void start(Activity activity) {
		if(MODE == MODE_GAME) {
			if(!IS_INITIALIZED) 
				initialize(activity);
			if(gameBackgroundMusic == null)
				changeGameBackgroundMusic(0);
			gameBackgroundMusic.play();
		}
	}
	
	public static void pause() {
		if(MODE == MODE_GAME) {
			gameBackgroundMusic.dispose();
			gameBackgroundMusic = null;
		}
		// Cleared before release so the next initialize creates a new AndroidAudio instead of
		// reusing the released one.
		IS_INITIALIZED = false;
		audio.release();
	}
}
