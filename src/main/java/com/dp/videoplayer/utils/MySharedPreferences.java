/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus named accessors
 * for the last picked audio and video folders, volume and brightness. initialize must run before
 * getInstance, which otherwise returns null. Every put commits at once through the single editor
 * each instance keeps.
 */
package com.dp.videoplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {

	private static String nameSharedPreferences = "MP3_Downloader";
	public SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private Context context;

	private static MySharedPreferences mInstance;

	private final String KEY_LAST_PICK_AUDIO_FOLDER = "audioFolder"; // key for last audio selection
	private final String KEY_LAST_PICK_VIDEO_FOLDER = "videoFolder"; // Key for last video selection
	private final String KEY_BRIGHTNESS = "brightness";
	private final String KEY_VOLUME = "volume";

	public MySharedPreferences(Context context){
		this.context = context;
		// Every instance opens the same file name, so separate instances read and write the same
		// stored values.
		this.appSharedPrefs = context.getSharedPreferences(nameSharedPreferences, Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	public static void initialize(Context context) {
		// Calling this again replaces the shared instance; older instances keep writing to the
		// same file.
		mInstance = new MySharedPreferences(context);
	}

	public static MySharedPreferences getInstance() {
		return mInstance;
	}

	public void putInt(String key, int value){
		prefsEditor.putInt(key, value);
		// commit writes synchronously on the calling thread and returns whether it succeeded; that
		// result is ignored here and in the other setters.
		prefsEditor.commit();
	}

	public int getInt(String key){
		int i = 0;
		try{
			i = appSharedPrefs.getInt(key, 0);
		}catch(Exception ex){}
		return i;
	}

	public void putLong(String key, long value){
		prefsEditor.putLong(key, value);
		prefsEditor.commit();
	}

	public long getLong(String key){
		long lo = 0;
		try{
			lo = appSharedPrefs.getLong(key, 0);
		}catch(Exception ex){}
		return lo;
	}

	public void putBoolean(String key, boolean value){
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
	}

	public boolean getBoolean(String key){
		boolean b = false;
		try{
			b = appSharedPrefs.getBoolean(key, false);
		}catch(Exception ex){}
		return b;
	}

	public void putString(String key, String value){
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	public String getString(String key){
		String s = null;
		try{
			s = appSharedPrefs.getString(key, null);
		}catch(Exception ex){}
		return s;
	}

	public void clear(){
		prefsEditor.clear().commit();
	}

	public String getLastVideoPath(){
		return getString(KEY_LAST_PICK_VIDEO_FOLDER);
	}

	public void setLastVideoPath(String path){
		putString(KEY_LAST_PICK_VIDEO_FOLDER, path);
	}

	public String getLastMusicFolderPath() {
		return getString(KEY_LAST_PICK_AUDIO_FOLDER);
	}

	public void setLastMusicPath(String path) {
		putString(KEY_LAST_PICK_AUDIO_FOLDER, path);
	}

	public int getVolume() {
		// Unlike getInt, an unset volume reads as -1, so callers can tell a value that was never
		// saved from a saved 0; a wrong-typed value is not caught here.
		return appSharedPrefs.getInt(KEY_VOLUME, -1);
	}

	public void setVolume(int value) {
		putInt(KEY_VOLUME, value);
	}

	public int getBrightness() {
		return appSharedPrefs.getInt(KEY_BRIGHTNESS, -1);
	}

	public void setBrightness(int brightness) {
		putInt(KEY_BRIGHTNESS, brightness);
	}
}
