package com.example.android.musicplayer;

/**
 * Told by AudioFocusHelper when the audio focus is gained or lost.
 */
public interface MusicFocusable {

	void onGainedAudioFocus();

	/**
	 * @param canDuck true when playing on at a lower volume is allowed
	 */
	void onLostAudioFocus(boolean canDuck);
}
