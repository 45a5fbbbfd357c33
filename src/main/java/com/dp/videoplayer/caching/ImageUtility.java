package com.dp.videoplayer.caching;

import android.os.Build;

public class ImageUtility {

	/**
	 * True from Android 4.0 (SDK 14), where the media retriever gives the video size.
	 */
	public static boolean hasIceScreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
