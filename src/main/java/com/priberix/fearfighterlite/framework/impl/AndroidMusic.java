package com.priberix.fearfighterlite.framework.impl;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One prepared, non-looping track. The completion listener gets the MediaPlayer and releases it
 * itself; this object is then no longer used.
 */
public class AndroidMusic {
	final MediaPlayer mediaPlayer = new MediaPlayer();

	AndroidMusic(AssetFileDescriptor descriptor, MediaPlayer.OnCompletionListener listener) throws IOException {
		try {
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		} finally {
			descriptor.close();
		}
		mediaPlayer.prepare();
		mediaPlayer.setOnCompletionListener(listener);
	}

	public void play() {
		mediaPlayer.start();
	}

	/** 0..1 */
	public void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	public void dispose() {
		mediaPlayer.stop();
		mediaPlayer.release();
	}
}
