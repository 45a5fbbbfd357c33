package com.dp.videoplayer.caching;

/**
 * Constants used for this app
 */
public class ImageConstant {
/**
 * Folder names here are bare names, with no path separators.
 */
public static final String CACHING_FORLDER = "Caching";
	

	public static final String DOWNLOAD_FOLDER_NAME = "FilmTube";
	
}
