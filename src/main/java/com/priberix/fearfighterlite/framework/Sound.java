package com.priberix.fearfighterlite.framework;

public interface Sound {
	/** Plays the sound once. The volume is 0..1; values above 1 are taken as a percentage. */
	public void play(float volume);
}
