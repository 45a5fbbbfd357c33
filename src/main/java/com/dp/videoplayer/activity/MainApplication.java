/*
 * Sets up state shared across the whole process. onCreate configures the global image loader and
 * initializes shared preferences, and getTracker lazily creates and caches one analytics tracker
 * per TrackerName.
 */
package com.dp.videoplayer.activity;

import android.app.Application;
import android.graphics.Bitmap;

import com.dp.videoplayer.R;
import com.dp.videoplayer.utils.MySharedPreferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;

public class MainApplication extends Application {

	public static enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	/**
	 * Cache filled by getTracker; each TrackerName gets its own Tracker object.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {

		super.onCreate();

		initImageLoader();

		MySharedPreferences.initialize(getApplicationContext());

	}

	/**
	 * Synchronized so that two concurrent first calls for the same name cannot each create and
	 * store a tracker. Every name uses the same PROPERTY_ID, so the three names yield separate
	 * trackers for one property.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			Tracker t = GoogleAnalytics.getInstance(this).newTracker(
					PROPERTY_ID);
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	/**
	 * Initialize imageloader
	 */
	private void initImageLoader() {

		// Initialize image loader
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.ic_image_default)
				.showImageOnFail(R.drawable.ic_image_default)
				.showImageOnLoading(R.drawable.ic_image_default)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Loader threads run two steps below normal priority. LIFO means the most recently
		// requested images load first, disk cache files are named by MD5, and memory keeps one
		// size per image. The default options use RGB_565, 2 bytes per pixel instead of 4, and
		// show ic_image_default while loading, on an empty URI or on failure.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().defaultDisplayImageOptions(defaultOptions)
				.build();

		// Must run before any ImageLoader display call, which is why it sits in
		// Application.onCreate ahead of any activity.
		ImageLoader.getInstance().init(config);

	}

}
