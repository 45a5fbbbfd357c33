/*
 * Turns player commands into broadcasts that name no receiver, and starts or stops
 * MusicPlayerService. Each call returns as soon as it is sent, with no result. Any answer comes
 * back as one of the event broadcasts in MusicConstants.
 */
package com.dp.videoplayer.media_controller;

import android.content.Context;
import android.content.Intent;

import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.utils.LogUtils;

import java.util.ArrayList;

public class MusicControllingHelper implements MusicConstants {

    /**
     * Sends the whole song list and the index to start from in a single broadcast.
     */
    public static void playSongs(Context context, ArrayList<VideoLocal> songs, int playPosition) {
        Intent intent = new Intent(ACTION_CONTROLLER_SET_SONGS);
        intent.putParcelableArrayListExtra(KEY_SONGS, songs);
        intent.putExtra(KEY_SONG_POSITION, playPosition);
        context.sendBroadcast(intent);
    }
    
    public static void nextSong(Context context) {
        Intent intent = new Intent(ACTION_CONTROLLER_NEXT_SONG);
        context.sendBroadcast(intent);
    }

    public static void previousSong(Context context) {
        Intent intent = new Intent(ACTION_CONTROLLER_PREIOUS_SONG);
        context.sendBroadcast(intent);
    }

    public static void pauseSong(Context context) {
        Intent intent = new Intent(ACTION_CONTROLLER_PAUSE_SONG);
        context.sendBroadcast(intent);
    }

    public static void playSong(Context context) {
        Intent intent = new Intent(ACTION_CONTROLLER_PLAY_SONG);
        context.sendBroadcast(intent);
    }


    /**
     * One toggle action, for callers that don't track the state; playSong and pauseSong let the
     * caller choose.
     */
    public static void playOrPauseSong(Context context) {
        Intent intent = new Intent(ACTION_CONTROLLER_PLAY_PAUSE_SONG);
        context.sendBroadcast(intent);
    }


    public static void playSongAtPosition(Context context, int position) {
        Intent intent = new Intent(ACTION_CONTROLLER_PLAY_SONG_AT_POSITION);
        intent.putExtra(KEY_SONG_POSITION, position);
        context.sendBroadcast(intent);
    }

    public static void seekToPosition(Context context, int seekTo) {
        Intent intent = new Intent(ACTION_CONTROLLER_SEEK_TO_POSITION);
        intent.putExtra(KEY_SEEK_TO, seekTo);
        context.sendBroadcast(intent);
    }
    
    /**
     * Maps each mode to its own action, with NORMAL used as the default. Example: SHUFFLE sends
     * ACTION_CONTROLLER_SHUFFLE_SONG.
     */
    public static void changePlayingMode(Context context, MediaPlayMode playingMode) {
        String action = ACTION_CONTROLLER_NORMAL_SONG;
        switch (playingMode) {
            case REPEAT:
                action = ACTION_CONTROLLER_REPEAT_SONG;
                break;
            case SHUFFLE:
                action = ACTION_CONTROLLER_SHUFFLE_SONG;
                break;
            default:
                break;
        }
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

	public static void closeMusicPlayer(Context context) {
		LogUtils.i("close music player");
		context.sendBroadcast(new Intent(ACTION_CONTROLLER_CLOSE_PLAYER));
	}

    /**
     * Broadcasts the stop action first, then stops the service.
     */
    public static void stopMusicService(Context context) {
        LogUtils.i("Send stop Service");
        context.sendBroadcast(new Intent(ACTION_SERVICE_CONTROLLER_STOP_SERVICE));
        context.stopService(new Intent(context, MusicPlayerService.class));
    }

    public static void startMusicService(Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        context.startService(intent);
    }
}
