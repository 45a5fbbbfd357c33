/*
 * Shared string constants: an ad configuration URL, three ad unit IDs, and the two key names
 * video_file and file_url.
 */
package com.dp.videoplayer.utils;

public interface MyConstants {
	public static final String ConfigAdsUrl = "http://ads.example/ads_config/ads_config_1.txt";
	public static final String AdmobFullScreenId = "YOUR_ADMOB_FULLSCREEN_ID";
	public static final String AdmobBannerId = "YOUR_ADMOB_BANNER_ID";
	public static final String StartAppAdsId = "YOUR_STARTAPP_APP_ID";

	public static final String FILE_VIDEO = "video_file";
	public static final String FILE_URL = "file_url";
}
