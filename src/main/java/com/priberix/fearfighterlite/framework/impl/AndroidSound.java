/*
 * Plays one SoundPool sound at a volume given either as 0..1 or as a percentage.
 */
package com.priberix.fearfighterlite.framework.impl;

import android.media.SoundPool;

import com.priberix.fearfighterlite.framework.Sound;

class AndroidSound implements Sound {
	final SoundPool soundPool;
	final int soundId;

	AndroidSound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	@Override
	public void play(float volume) {
		// The stored preference is 0..100, the pause screen's slider gives 0..1.
		if (volume > 1)
			volume /= 100;
		// E.g. 150 becomes 1.5 and then 1; -0.2 becomes 0.
		volume = Math.max(0, Math.min(1, volume));
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
