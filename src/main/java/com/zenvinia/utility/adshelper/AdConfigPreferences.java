/*
 * Saves the number that selects the ad network in a private preferences file, and maps it back to
 * an AdManager.AdsType.
 */
package com.zenvinia.utility.adshelper;

import android.content.Context;
import android.content.SharedPreferences;

public class AdConfigPreferences {
	private static AdConfigPreferences adConfigPreferences;
	private SharedPreferences sharedPreferences;

	private final String AdsConfigName = "AdsConfig";

	private final String KEY_ADS_NUMBER = "adsNumber";

	private AdConfigPreferences(Context context) {
		this.sharedPreferences = context.getSharedPreferences(AdsConfigName, context.MODE_PRIVATE);
	}

	/**
	 * The singleton holds the application context, so the static field keeps no Activity alive.
	 */
	public static AdConfigPreferences getInstance(Context context) {
		if (adConfigPreferences == null) {
			adConfigPreferences = new AdConfigPreferences(context.getApplicationContext());
		}
		return adConfigPreferences;
	}

	protected AdManager.AdsType getAdsType() {
		// With nothing stored, the default Admob.ordinal() is 1, which gives Admob. A stored 0, 2
		// or any value other than 1 gives StartApp.
		int ads_type = sharedPreferences.getInt(KEY_ADS_NUMBER, AdManager.AdsType.Admob.ordinal());
		switch (ads_type) {
		case 1:
			return AdManager.AdsType.Admob;
		default:
			return AdManager.AdsType.StartApp;
		}
	}

	protected void setAdsNumber(int number) {
		// A negative number is stored as 0, which reads back as StartApp.
		sharedPreferences.edit().putInt(KEY_ADS_NUMBER, (number < 0) ? 0 : number).commit();
	}
}
