package com.example.android.musicplayer;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock screen's remote control client: playback state, the transport buttons it shows and the
 * playing song's metadata.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {

	private RemoteControlClient mClient;

	/**
	 * @param mediaButtonIntent broadcast with the pressed media key
	 */
	public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
		mClient = new RemoteControlClient(mediaButtonIntent);
	}

	public void setPlaybackState(int state) {
		mClient.setPlaybackState(state);
	}

	public void setTransportControlFlags(int transportControlFlags) {
		mClient.setTransportControlFlags(transportControlFlags);
	}

	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		return new MetadataEditorCompat(mClient.editMetadata(startEmpty));
	}

	RemoteControlClient getActualRemoteControlClient() {
		return mClient;
	}

	/**
	 * Collects the metadata; apply sends it to the client.
	 */
	public static class MetadataEditorCompat {

		private RemoteControlClient.MetadataEditor mEditor;

		MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
			mEditor = editor;
		}

		public MetadataEditorCompat putString(int key, String value) {
			mEditor.putString(key, value);
			return this;
		}

		public MetadataEditorCompat putLong(int key, long value) {
			mEditor.putLong(key, value);
			return this;
		}

		public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
			mEditor.putBitmap(key, bitmap);
			return this;
		}

		public void apply() {
			mEditor.apply();
		}
	}
}
