/*
 * Shows banners and interstitials through one of two networks, AdMob or StartApp. initAds stores
 * the config location, initialises the StartApp SDK and starts a background fetch. The fetched
 * JSON is keyed by package name, and its number is saved through AdConfigPreferences before the
 * listener is called on the UI thread. Each AdManager reads the saved choice once, in its
 * constructor, so an instance built before the fetch finishes uses the previously stored value.
 * For AdMob, loadInterstitialAds loads an interstitial and showInterstitialAds shows it only once
 * it is loaded. For StartApp, showing loads on demand.
 */
package com.zenvinia.utility.adshelper;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class AdManager {
	private Activity activity;
	private StartAppAd mStartAppAds;

	private static final String START_APP_DEV_ID = "YOUR_START_APP_DEV_ID";
	private static final String TAG = "AdManager";

	public enum AdsType {
		StartApp, Admob;
	}

	private AdsType mAdsType = AdsType.StartApp;

	public static interface OnAdsConfigListener {
		void onAdsConfigLoaded();
	}

	public AdManager(Activity activity) {
		this.activity = activity;

		// The type is read only here, so a config saved later takes effect only in a new
		// AdManager.
		mAdsType = AdConfigPreferences.getInstance(activity).getAdsType();

		// Only the StartApp type gets a StartAppAd, so loadAndDisplayInterstitialStartAppAds
		// checks it for null.
		if (mAdsType == AdsType.StartApp) {
			mStartAppAds = new StartAppAd(activity);
		}
	}

	public static void initAds(Activity activity, String url_ads_config, String startApp_app_id, final OnAdsConfigListener onAdsConfigListener) {
		// This field is static and shared by all instances. It is set before the fetch thread
		// starts and reads it.
		AdManager.url_ads_config = url_ads_config;

		initStartApp(activity, startApp_app_id);

		loadConfigFromServer(activity, onAdsConfigListener);
	}

	private static String url_ads_config = "http://ads.example/ads_config/ads_config_1.txt";

	public void loadInterstitialAds(boolean showAfterLoad, String admob_interstitial_id) {
		Log.d(TAG, "Load fullscreen: " + mAdsType.name());
		// With StartApp and showAfterLoad false, nothing is loaded here, because
		// showInterstitialAds loads on demand.
		if (mAdsType == AdsType.StartApp) {
			if (showAfterLoad) {
				loadAndDisplayInterstitialStartAppAds();
			}
		} else if (mAdsType == AdsType.Admob) {
			initInterstitialAdmob(showAfterLoad, admob_interstitial_id);
		}
	}

	/**
	 * For AdMob this shows nothing unless an earlier loadInterstitialAds call has finished
	 * loading.
	 */
	public void showInterstitialAds() {
		if (mAdsType == AdsType.Admob) {
			displayInterstitial();
		} else {
			loadAndDisplayInterstitialStartAppAds();
		}
	}

	public void addBanners(ViewGroup viewGroup, String admob_banner_id) {
		if (mAdsType == AdsType.Admob) {
			final AdView adView = new AdView(activity);
			LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			viewGroup.addView(adView, lp);

			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(admob_banner_id);

			// The banner becomes visible only after a successful load and is set to GONE on
			// failure, so it takes no space.
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					adView.setVisibility(View.GONE);
				}
			});

			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
		}
	}

	// ------------------------------PRIVATE------------------------------- //

	private static void loadConfigFromServer(final Activity context, final OnAdsConfigListener onAdsConfigListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = getHttp(url_ads_config);
					Log.d("loadConfigFromServer", "Data: " + data);

					// For data {"<package name>": 1}, the stored number is 1, which reads back as
					// Admob. If getHttp returned null, this throws, the catch prints it, and the
					// stored number stays unchanged.
					JSONObject jObj = new JSONObject(data);
					if (jObj.has(context.getPackageName())) {
						int value = jObj.getInt(context.getPackageName());
						AdConfigPreferences.getInstance(context).setAdsNumber(value);

						Log.d(TAG, "Package: " + context.getPackageName() + ", value: " + value);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This also runs after a failed fetch, so the listener is called either way.
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (onAdsConfigListener != null) {
							onAdsConfigListener.onAdsConfigLoaded();
						}
					}
				});
			}
		}).start();
	}

	private static String getHttp(String url_links) {
		URL url = null;
		BufferedReader in = null;
		String data = null;
		try {
			url = new URL(url_links);
			URLConnection urlConnection = url.openConnection();
			in = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			// readLine drops line breaks, so the lines are joined without separators. Any failure
			// makes getHttp return null.
			while ((l = in.readLine()) != null) {
				sb.append(l);
			}
			in.close();
			data = sb.toString();
		} catch (Exception e) {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e1) {
				}
			}
		}
		return data;
	}

	private InterstitialAd interstitialAd;

	private void initInterstitialAdmob(final boolean showAfterLoaded, String admob_interstitial_id) {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(admob_interstitial_id);

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The ad is shown as soon as loading completes only when showAfterLoaded was true.
				// Otherwise it waits for showInterstitialAds.
				if (showAfterLoaded) {
					displayInterstitial();
				}
			}

		});
		interstitialAd.loadAd(adRequest);
	}

	private void displayInterstitial() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	private static void initStartApp(Activity activity, String startAppId) {
		StartAppSDK.init(activity, START_APP_DEV_ID, startAppId, true);
	}

	private void showStartAppInterstialAds() {
		try {
			mStartAppAds.showAd();
			// After showing, the next ad is loaded so that a later call finds it ready.
			mStartAppAds.loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAndDisplayInterstitialStartAppAds() {
		if (mStartAppAds != null) {
			// If the ad is not ready, it is loaded and then shown 500 ms after it arrives. A
			// failed load shows nothing.
			if (!mStartAppAds.isReady()) {
				mStartAppAds.loadAd(new AdEventListener() {

					@Override
					public void onReceiveAd(Ad ad) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								showStartAppInterstialAds();
							}
						}, 500L);
					}

					@Override
					public void onFailedToReceiveAd(Ad ad) {

					}
				});
			} else {
				showStartAppInterstialAds();
			}
		}
	}

}
