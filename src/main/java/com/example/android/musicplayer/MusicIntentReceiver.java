/*
 * Receives media-button broadcasts and passes each key-down of a known media key to the matching
 * MusicControllingHelper call, using the receiver's context. Broadcasts with any other action
 * return at once.
 */
package com.example.android.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dp.videoplayer.media_controller.MusicControllingHelper;
import com.dp.videoplayer.utils.LogUtils;

public class MusicIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			return;
		}
		
		LogUtils.e("onReceive -- MusicIntentReceiver");
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		String msg = "";
		int keycode = 0;
		// Only ACTION_DOWN is handled, so one press acts once. The ACTION_UP of the same press
		// falls through and does nothing.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean isAction = true;
			keycode = event.getKeyCode();
			switch (keycode) {
			case KeyEvent.KEYCODE_MEDIA_STOP:
				msg = "Lock Stop";
				MusicControllingHelper.closeMusicPlayer(context);
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				msg = "Lock next";
				MusicControllingHelper.nextSong(context);
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				msg = "Lock previous";
				MusicControllingHelper.previousSong(context);
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				msg = "Lock play Pause";
				MusicControllingHelper.playOrPauseSong(context);
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				msg = "Lock pause";
				MusicControllingHelper.pauseSong(context);
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				msg = "Lock play";
				MusicControllingHelper.playSong(context);
				break;
			// Any other key code triggers no helper call. Setting isAction to false also keeps it
			// out of the log.
			default:
				msg = "Unknown: "+keycode;
				isAction = false;
				break;
			}
			if (isAction) {
				LogUtils.i(msg);
			}
		}

	}
}
