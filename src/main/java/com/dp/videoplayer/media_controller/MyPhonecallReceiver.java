/*
 * Pauses playback through MusicControllingHelper when an incoming or outgoing call starts, and
 * resumes it when either kind of call ends or a call is missed.
 */
package com.dp.videoplayer.media_controller;

import android.content.Context;

import java.util.Date;

public class MyPhonecallReceiver extends BasePhonecallReceiver {

	@Override
	protected void onIncomingCallStarted(Context ctx, String number, Date start) {
		// The number and start time are ignored, so every call pauses playback whoever the caller
		// is.
		MusicControllingHelper.pauseSong(ctx);
	}

	@Override
	protected void onOutgoingCallStarted(Context ctx, String number,
			Date start) {
		MusicControllingHelper.pauseSong(ctx);
	}

	@Override
	protected void onIncomingCallEnded(Context ctx, String number, Date start,
			Date end) {
		MusicControllingHelper.playSong(ctx);
	}

	@Override
	protected void onOutgoingCallEnded(Context ctx, String number, Date start,
			Date end) {
		MusicControllingHelper.playSong(ctx);
	}

	@Override
	protected void onMissedCall(Context ctx, String number, Date start) {
		MusicControllingHelper.playSong(ctx);
	}
}
