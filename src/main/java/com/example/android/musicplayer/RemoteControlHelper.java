package com.example.android.musicplayer;

import android.media.AudioManager;

/**
 * Registers the remote control client with the audio manager, so the lock screen shows it.
 */
@SuppressWarnings("deprecation")
public class RemoteControlHelper {

	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
		audioManager.registerRemoteControlClient(client.getActualRemoteControlClient());
	}

	public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
		audioManager.unregisterRemoteControlClient(client.getActualRemoteControlClient());
	}
}
