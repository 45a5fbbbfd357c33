package com.dp.videoplayer.utils;

import android.util.Log;

/**
 * Writes the app's log lines under one tag.
 */
public class LogUtils {

	private static final String TAG = "VideoPlayer";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
