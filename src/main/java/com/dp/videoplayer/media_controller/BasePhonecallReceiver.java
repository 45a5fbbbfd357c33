package com.dp.videoplayer.media_controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Follows the phone state broadcasts (idle, ringing, off hook) and the outgoing call broadcast,
 * and turns each change into one call event: a ringing phone starts an incoming call, off hook
 * without ringing first starts an outgoing one, and idle ends the call, or marks it missed when it
 * was never answered.
 */
public abstract class BasePhonecallReceiver extends BroadcastReceiver {

	// Static, since Android makes a new receiver for each broadcast.
	private static int lastState = TelephonyManager.CALL_STATE_IDLE;
	private static Date callStartTime;
	private static boolean isIncoming;
	private static String savedNumber;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			return;
		}
		String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		int state;
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
			state = TelephonyManager.CALL_STATE_RINGING;
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
			state = TelephonyManager.CALL_STATE_OFFHOOK;
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
			state = TelephonyManager.CALL_STATE_IDLE;
		} else {
			return;
		}
		onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
	}

	private void onCallStateChanged(Context context, int state, String number) {
		if (state == lastState) {
			return;
		}
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			isIncoming = true;
			callStartTime = new Date();
			savedNumber = number;
			onIncomingCallStarted(context, number, callStartTime);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// Off hook after ringing is an answered incoming call, which has already started.
			if (lastState != TelephonyManager.CALL_STATE_RINGING) {
				isIncoming = false;
				callStartTime = new Date();
				onOutgoingCallStarted(context, savedNumber, callStartTime);
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if (lastState == TelephonyManager.CALL_STATE_RINGING) {
				onMissedCall(context, savedNumber, callStartTime);
			} else if (isIncoming) {
				onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
			} else {
				onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
			}
			break;
		}
		lastState = state;
	}

	protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

	protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

	protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

	protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

	protected abstract void onMissedCall(Context ctx, String number, Date start);
}
