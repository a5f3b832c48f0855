/*
 * Turns asset files into short sounds held in one SoundPool and into MediaPlayer-backed music
 * tracks. Loading failures come back as RuntimeExceptions naming the file.
 */
package com.priberix.fearfighterlite.framework.impl;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.priberix.fearfighterlite.framework.Sound;

import java.io.IOException;

/** Sounds and music from the assets. Both must be stored uncompressed there (openFd). */
public class AndroidAudio {
	final AssetManager assets;
	final SoundPool soundPool;

	public AndroidAudio(Activity activity) {
		// The hardware volume keys then change the music stream, the one all playback here uses.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		assets = activity.getAssets();
		// At most 20 streams play at once.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	public Sound newSound(String fileName) {
		try {
			AssetFileDescriptor descriptor = assets.openFd(fileName);
			try {
				// SoundPool keeps its own copy of the descriptor.
				return new AndroidSound(soundPool, soundPool.load(descriptor, 1));
			} finally {
				// Closed in finally also when load throws.
				descriptor.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
		}
	}

	public AndroidMusic newMusic(String fileName, MediaPlayer.OnCompletionListener listener) {
		try {
			// AndroidMusic closes the descriptor itself once the data source is set.
			return new AndroidMusic(assets.openFd(fileName), listener);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load music '" + fileName + "'", e);
		}
	}

	/**
	 * Frees every sound made by newSound; they must not be played afterwards.
	 */
	public void release() {
		soundPool.release();
	}
}
