package com.dp.videoplayer.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dp.videoplayer.R;
import com.dp.videoplayer.data.VideoLocal;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Utils {

	/**
	 * Formats as mm:ss, with minutes not wrapped into hours and partial seconds dropped. For
	 * example, 3,725,400 ms is 3725 s, which gives "62:05".
	 */
	public static String getDuration(long milliseconds) {
		DecimalFormat formatter = new DecimalFormat("00");
		long seconds = milliseconds / 1000;
		long minutes = seconds / 60;
		long second = seconds % 60;
		String nor_minute = formatter.format(minutes);
		String nor_second = formatter.format(second);
		return nor_minute + ":" + nor_second;
	}

	public static String formatResolution(String width, String height) {
		return width + "x" + height;
	}

	/**
	 * Check if os version is greater than 4.0
	 *
	 * @return boolean - true if have 4.0 and false otherwise
	 */
	public static boolean hasOS_4_0() {
		// The comparison is strict: true only for SDK_INT 15 and above.
		return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Check if os version is greater than 4.1
	 *
	 * @return boolean - true if have 4.1 and false otherwise
	 */
	public static boolean hasOs_4_1() {
		// True only for SDK_INT 17 and above.
		return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Check if os version is greater than 3.0
	 *
	 * @return boolean - true if have 3.0 and false otherwise
	 */
	public static boolean hasOS_3_0() {
		// True only for SDK_INT 12 and above.
		return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Helper method to create a loading dialog
	 *
	 * @param context
	 * @return a progress dialog
	 */
	public static ProgressDialog createProgressDialog(Activity context) {
		ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	public static void showAlertDialogMaterial(Context context, String title, String message) {
		new MaterialDialog.Builder(context)
				.title(title)
				.content(message)
				.positiveText(R.string.ok_label)
				.show();
	}

	/**
	 * Sorts in place, ignoring case. Every name must be non-null.
	 */
	public static void sortVideoByNames(List<VideoLocal> arrVideos) {
		Collections.sort(arrVideos, new Comparator<VideoLocal>() {
			@Override
			public int compare(VideoLocal lhs, VideoLocal rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
	}
}
