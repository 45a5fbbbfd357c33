/*
 * A background music player driven by broadcasts. A receiver registered in onCreate turns
 * controller actions into prepare, start, pause, seek, play-mode and close steps on one
 * MediaPlayer, and reports state, song info, buffering and progress back through broadcasts. The
 * fields mSongs, mPlayingPosition, mMediaState and isUserWannaPause carry state between steps.
 * prepareMediaPlayer drops the old player and starts an async prepare; onPrepared starts playback
 * unless the user paused, and onCompletion or onError choose the next song by play mode. Artwork
 * is decoded on a worker thread and handed to mUIThreadHandler, which refreshes the notification
 * and lock screen.
 */
package com.dp.videoplayer.media_controller;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.utils.LogUtils;
import com.example.android.musicplayer.AudioFocusHelper;
import com.example.android.musicplayer.MediaButtonHelper;
import com.example.android.musicplayer.MusicFocusable;
import com.example.android.musicplayer.MusicIntentReceiver;
import com.example.android.musicplayer.RemoteControlClientCompat;
import com.example.android.musicplayer.RemoteControlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicPlayerService extends Service implements MusicConstants, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MusicFocusable {
	/**
	 * One second in milliseconds, used as the progress update interval.
	 */
	public static final int TIME_SECONDS = 1000;
	/**
	 * Message codes for mUIThreadHandler: a toast text, or decoded artwork for the notification.
	 */
	private final static int MESSAGE_TOAST = 0;
	private final static int MESSAGE_NOTIFICATION = 1;

	/**
	 * Stays null below API 8, where onCreate marks focus as always held instead.
	 */
	AudioFocusHelper mAudioFocusHelper = null;
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
	AudioManager mAudioManager;
	RemoteControlClientCompat mRemoteControlClientCompat;
	ComponentName mMediaButtonReceiverComponent;

	private MediaPlayer mMediaPlayer;
	/**
	 * When true, onPrepared leaves the player PREPARED instead of starting it.
	 */
	private boolean isUserWannaPause = false;
	private List<VideoLocal> mSongs = new ArrayList<VideoLocal>();
	/**
	 * Index into mSongs; it is taken from intents unchecked, so every reader goes through
	 * isValidSong or reaches this only after it.
	 */
	private int mPlayingPosition = 0;
	private MediaState mMediaState = MediaState.IDLE;
	/**
	 * Built with no looper argument, so it runs on the main thread, where the service is
	 * constructed; worker threads send it toasts and artwork through here.
	 */
	private Handler mUIThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_NOTIFICATION:
				// Any state except PAUSED is shown as playing.
				showNotificationIfNeed(mMediaState != MediaState.PAUSED, (Bitmap) msg.obj);
				// Artwork can arrive after Close emptied the list; the lock screen needs a song.
				if (isValidSong(mPlayingPosition)) {
					updateLockScreenMusicController();
				}
				break;
			}
		}
	};
	private MediaPlayMode mediaPlayMode = MediaPlayMode.NORMAL;
	/**
	 * Set only by the stop-service action; the next progress tick sees it and stops the service
	 * again.
	 */
	private boolean isStop = false;
	private LoadSongImageRunnable mLoadImageRunnable = null;
	/**
	 * One retriever for all artwork loads; it is released in onDestroy.
	 */
	private MediaMetadataRetriever mediaMetadataRetriever;
	private Handler mUpdateProgressHandler = new Handler();
	private boolean isUpdatingProgress = false;
	private int mPlayedTime = 0;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_CONTROLLER_SET_SONGS.equals(action)) {
				mSongs = intent.getParcelableArrayListExtra(KEY_SONGS);
				// An out-of-range position is not rejected here; prepareMediaPlayer routes it to
				// onError.
				mPlayingPosition = intent.getIntExtra(KEY_SONG_POSITION, 0);
				isUserWannaPause = false;
				LogUtils.e("Set songs: " + mSongs.size() + ", position: " + mPlayingPosition);
				prepareMediaPlayer();
				sendPlayingSongInfor();
			} else if (ACTION_CONTROLLER_NEXT_SONG.equals(action)) {
				playNextSong();
			} else if (ACTION_CONTROLLER_PREIOUS_SONG.equals(action)) {
				playPreviousSong();
			} else if (ACTION_CONTROLLER_PAUSE_SONG.equals(action)) {
				pauseMediaPlayer();

				// Set after pausing so that a later onPrepared does not auto-start playback; picking
				// songs or a position clears it.
				isUserWannaPause = true;
				showNotificationIfNeed(false, mLoadImageRunnable != null ? mLoadImageRunnable.getBitmap() : null);
			} else if (ACTION_CONTROLLER_PLAY_SONG.equals(action)) {
				startMediaPlayer();

				isUserWannaPause = false;
				showNotificationIfNeed(true, mLoadImageRunnable != null ? mLoadImageRunnable.getBitmap() : null);
			} else if (ACTION_CONTROLLER_SEEK_TO_POSITION.equals(action)) {
				// A missing extra reads as -1 and is ignored, so seeking needs a non-negative
				// millisecond position.
				int seekTo = intent.getIntExtra(KEY_SEEK_TO, -1);
				if (seekTo >= 0) {
					seekTo(seekTo);
				}
			} else if (ACTION_CONTROLLER_PLAY_SONG_AT_POSITION.equals(action)) {
				mPlayingPosition = intent.getIntExtra(KEY_SONG_POSITION, 0);
				isUserWannaPause = false;
				prepareMediaPlayer();
				sendPlayingSongInfor();
			} else if (ACTION_CONTROLLER_REPEAT_SONG.equals(action)) {
				// Only REPEAT changes the current player, by turning looping on; SHUFFLE and
				// NORMAL act when a song ends or fails.
				mediaPlayMode = MediaPlayMode.REPEAT;
				LogUtils.i("Repeat Mode");
				setupMediaplayerOnMode();
				sendMediaStateInformation();
			} else if (ACTION_CONTROLLER_SHUFFLE_SONG.equals(action)) {
				mediaPlayMode = MediaPlayMode.SHUFFLE;
				LogUtils.i("Shuffle mode Mode");
				setupMediaplayerOnMode();
				sendMediaStateInformation();
			} else if (ACTION_CONTROLLER_NORMAL_SONG.equals(action)) {
				mediaPlayMode = MediaPlayMode.NORMAL;
				LogUtils.i("Normal Mode");
				setupMediaplayerOnMode();
				sendMediaStateInformation();
			} else if (ACTION_GET_SONG_INFORMATION.equals(action)) {
				sendPlayingSongInfor();
			} else if (ACTION_SERVICE_CONTROLLER_STOP_SERVICE.equals(action)) {
				LogUtils.i("Stop Service Action");

				isStop = true;
				releaseMediaPlayer();
				stopSelf();
			} else if (ACTION_CONTROLLER_CLOSE_PLAYER.equals(action)) {
				// Resets playback without stopping the service, so a new song list can be set
				// later. The list is dropped, not cleared: it may be the sender's own.
				mPlayedTime = 0;
				mPlayingPosition = 0;
				mSongs = new ArrayList<VideoLocal>();
				stopUpdateProgress();
				releaseMediaPlayer();
				MusicNotifcationController.getInstance(getApplicationContext()).cancelNotification();
				removeLockScreenMusicController();

				if (mLoadImageRunnable != null) {
					mLoadImageRunnable.setCanceled(true);
				}
			} else if (ACTION_CONTROLLER_GET_MEDIA_STATE.equals(action)) {
				sendMediaStateInformation();
			} else if (ACTION_CONTROLLER_PLAY_PAUSE_SONG.equals(action)) {
				// Any state other than PAUSED takes the pause branch. During PREPARING nothing is
				// paused, but isUserWannaPause still stops the pending onPrepared from starting
				// playback.
				if (mMediaState == MediaState.PAUSED) {
					startMediaPlayer();
					showNotificationIfNeed(true, mLoadImageRunnable != null ? mLoadImageRunnable.getBitmap() : null);

					isUserWannaPause = false;
				} else {
					pauseMediaPlayer();
					showNotificationIfNeed(false, mLoadImageRunnable != null ? mLoadImageRunnable.getBitmap() : null);

					isUserWannaPause = true;
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Creates the notification controller singleton on a worker thread, so its construction is
	 * kept off the main thread.
	 */
	private void initNotifyControllerOffUIThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				MusicNotifcationController.getInstance(getApplicationContext());
			}
		}).start();
	}

	/**
	 * Gives up audio focus and unregisters the remote control client; a later update creates a new
	 * client.
	 */
	private void removeLockScreenMusicController() {
		// Give up Audio focus
		giveUpAudioFocus();
		if (mRemoteControlClientCompat != null) {
			RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
			mRemoteControlClientCompat = null;
		}
	}

	/**
	 * Precondition: mPlayingPosition must be valid, since the song is read without a check. The
	 * media button receiver is registered on every call, and the client is created once and
	 * reused.
	 */
	private void updateLockScreenMusicController() {
		LogUtils.e("updateLockScreenMusicController");
		MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
		// Create the RemoteControlClient.
		if (mRemoteControlClientCompat == null) {
			final Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			intent.setComponent(mMediaButtonReceiverComponent);
			mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(this, 0, intent, 0));
			RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
		}

		// Every state except PAUSED is reported as playing.
		mRemoteControlClientCompat.setPlaybackState(mMediaState == MediaState.PAUSED
				? RemoteControlClient.PLAYSTATE_PAUSED : RemoteControlClient.PLAYSTATE_PLAYING);
		mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
				| RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
				| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
				| RemoteControlClient.FLAG_KEY_MEDIA_STOP);

		VideoLocal song = mSongs.get(mPlayingPosition);
		mRemoteControlClientCompat.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getName())
				.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, song.getDuration())
				.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
						mLoadImageRunnable != null ? mLoadImageRunnable.getBitmap() : null).apply();
	}

	/**
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// The receiver is registered first, so controller broadcasts are handled from the start of
		// the service.
		registerReceiver();
		initNotifyControllerOffUIThread();

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);

		mediaMetadataRetriever = new MediaMetadataRetriever();

		// AudioFocusHelper exists only on API 8 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		} else {
			mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		MusicNotifcationController.getInstance(this).cancelNotification();
		removeLockScreenMusicController();
		giveUpAudioFocus();
		try {
			// Any exception from releasing the retriever is logged so the rest of the teardown is
			// not affected.
			mediaMetadataRetriever.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On API 33 and above the receiver is not exported, so outside apps cannot send it broadcasts.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CONTROLLER_GET_SONGS);
		filter.addAction(ACTION_CONTROLLER_SET_SONGS);
		filter.addAction(ACTION_CONTROLLER_NEXT_SONG);
		filter.addAction(ACTION_CONTROLLER_PAUSE_SONG);
		filter.addAction(ACTION_CONTROLLER_PLAY_SONG);
		filter.addAction(ACTION_CONTROLLER_PREIOUS_SONG);
		filter.addAction(ACTION_CONTROLLER_REPEAT_SONG);
		filter.addAction(ACTION_CONTROLLER_SHUFFLE_SONG);
		filter.addAction(ACTION_CONTROLLER_NORMAL_SONG);
		filter.addAction(ACTION_CONTROLLER_SEEK_TO_POSITION);
		filter.addAction(ACTION_CONTROLLER_PLAY_SONG_AT_POSITION);
		filter.addAction(ACTION_CONTROLLER_CLOSE_PLAYER);
		filter.addAction(ACTION_CONTROLLER_GET_MEDIA_STATE);
		filter.addAction(ACTION_CONTROLLER_PLAY_PAUSE_SONG);
		filter.addAction(ACTION_GET_SONG_INFORMATION);
		filter.addAction(ACTION_SERVICE_CONTROLLER_STOP_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.e("onStartCommand");
		//Do nothing
		return START_STICKY;
	}

	/**
	 * Looping is on only in REPEAT. While looping, MediaPlayer does not call onCompletion, so the
	 * song replays. A null player or the ERROR state is skipped.
	 */
	private void setupMediaplayerOnMode() {
		if (mMediaState != MediaState.ERROR && mMediaPlayer != null) {
			if (mediaPlayMode == MediaPlayMode.REPEAT) {
				mMediaPlayer.setLooping(true);
			} else {
				mMediaPlayer.setLooping(false);
			}
		}
	}

	private void prepareMediaPlayer() {
		// Reset to IDLE before the old player is paused, so pauseMediaPlayer only stops progress
		// updates and does not broadcast PAUSED for a song being replaced.
		mMediaState = MediaState.IDLE;
		// Release the media player for the last instance before release.
		if (mMediaPlayer != null) {
			pauseMediaPlayer();

			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		// An invalid position goes straight to onError. Example: 3 songs, position 5, NORMAL mode:
		// playNextSong tries position 6, fails, and shows "There's no next song."
		if (!isValidSong(mPlayingPosition)) {
			onError(mMediaPlayer, 0, 0);
			return;
		}

		LogUtils.i("prepareMediaPlayer");
		try {
			// Try to get Audio focus again.
			tryToGetAudioFocus();

			// Shows the new song's title with the previous song's artwork until the new artwork is
			// loaded.
			showNotificationIfNeed(true, mLoadImageRunnable != null ? mLoadImageRunnable.getBitmap() : null);

			// Stop loading image of last loading thread.
			if (mLoadImageRunnable != null) {
				mLoadImageRunnable.setCanceled(true);
				mLoadImageRunnable = null;
			}

			mLoadImageRunnable = new LoadSongImageRunnable(mSongs.get(mPlayingPosition));
			new Thread(mLoadImageRunnable).start();

			VideoLocal songCurrent = mSongs.get(mPlayingPosition);

			mMediaPlayer = new MediaPlayer();
			// Wake lock in order the CPU running even turn off the phone screen.
			mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			setupMediaplayerOnMode();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			String filePath = songCurrent.getPath();

			File file = new File(filePath);
			// Without the file no data source is set and the state stays IDLE. prepareAsync then
			// throws on the idle player, and the catch block handles it.
			if (file.exists()) {
				LogUtils.d("prepareMediaPlayer: file existed");
				mMediaPlayer.setDataSource(this, Uri.fromFile(file));
				mMediaState = MediaState.PREPARING;
			}
			updateLockScreenMusicController();
			// Returns at once; onPrepared or onError follows later.
			mMediaPlayer.prepareAsync();

			// Send broadcast for informing that loading data is started.
			Intent intent = new Intent(ACTION_MEDIA_WAITING_FOR_LOADING);
			sendBroadcast(intent);
		} catch (Exception e) {
			// A source that cannot be set or prepared, such as a missing file, goes the way of a
			// player error. It is posted, as the player posts its own, so that a list of such songs
			// is not walked recursively.
			e.printStackTrace();
			mUIThreadHandler.post(new Runnable() {

				@Override
				public void run() {
					onError(mMediaPlayer, 0, 0);
				}
			});
		}
	}

	private void seekTo(int position) {
		// Seeking is limited to states where the player has a loaded source. Progress updates
		// pause until onSeekComplete restarts them while playing.
		if (mMediaPlayer != null && (mMediaState == MediaState.PREPARED || mMediaState == MediaState.PAUSED || mMediaState == MediaState.STARTED)) {
			stopUpdateProgress();
			mMediaPlayer.seekTo(position);
		}
	}

	/**
	 * Also counts LOADING_MORE, which pauseMediaPlayer can also pause.
	 */
	public boolean isMediaReadyForPlay() {
		return mMediaState == MediaState.PAUSED || mMediaState == MediaState.PREPARED || mMediaState == MediaState.STARTED  || mMediaState == MediaState.LOADING_MORE;
	}

	/**
	 * Returns false when there is no player or it is not ready, for example during PREPARING.
	 * onPrepared then starts it, because callers clear isUserWannaPause. The lock screen shows
	 * playing either way.
	 */
	private boolean startMediaPlayer() {
		if (mRemoteControlClientCompat != null) {
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}

		if (mMediaPlayer != null && isMediaReadyForPlay()) {
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				LogUtils.i("Start playing Video");
			}

			// Setting STARTED again when already playing is harmless, because progress polling is
			// started only once.
			mMediaState = MediaState.STARTED;
			sendMediaStateInformation();
			startUpdateProgressIfNotStarted();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Progress updates always stop, but the state changes to PAUSED only from STARTED or
	 * LOADING_MORE. Otherwise it returns false and leaves the state unchanged.
	 */
	private boolean pauseMediaPlayer() {
		stopUpdateProgress();
		if (mRemoteControlClientCompat != null) {
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}

		if ((mMediaState == MediaState.STARTED || mMediaState == MediaState.LOADING_MORE) && mMediaPlayer != null) {
			mMediaState = MediaState.PAUSED;
			sendMediaStateInformation();
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			LogUtils.i("pausePlayingVideo");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pausing first stops progress updates and broadcasts PAUSED when the player was running.
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			// Pause first to make sure.
			pauseMediaPlayer();

			mMediaPlayer.release();
			mMediaPlayer = null;
			LogUtils.i("releaseMediaPlayer");
		}
	}

	/**
	 * @see android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(android.media.MediaPlayer)
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// A seek made while paused leaves progress updates off until playback starts again.
		if (mMediaState == MediaState.STARTED) startUpdateProgressIfNotStarted();
	}

	/**
	 * Called to indicate an error; moves on according to the play mode.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion. In REPEAT mode nothing is played next and the state stays ERROR.
		mMediaState = MediaState.ERROR;
		stopUpdateProgress();
		playSongBaseOnMode();
		return true;
	}

	/**
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaState = MediaState.PREPARED;

		// Send broadcast for informing that method loading data is DONE.
		Intent intent = new Intent(ACTION_MEDIA_READY_TO_PLAY);
		sendBroadcast(intent);

		if (!isUserWannaPause) {
			startMediaPlayer();
		}
	}

	/**
	 * @see android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(android.media.MediaPlayer, int)
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only values from 1 to 100 are broadcast; 0 is dropped.
		if (percent > 0 && percent <= 100) {
			Intent intent = new Intent(ACTION_MEDIA_BUFFERING_UPDATED);
			intent.putExtra(KEY_PERCENT_UPDATE, percent);
			sendBroadcast(intent);
		}
	}

	/**
	 * REPEAT does nothing, because looping already replays the song. SHUFFLE picks another index,
	 * and NORMAL advances with no wraparound.
	 */
	private void playSongBaseOnMode() {
		switch (mediaPlayMode) {
		case REPEAT:
			break;
		case SHUFFLE:
			if (mSongs != null && mSongs.size() > 0) {
				int newPosition = getRandomPosition(mSongs.size());
				playSongAtPosition(newPosition);
			}
			break;
		case NORMAL:
			playNextSong();
			break;
		default:
			break;
		}
	}

	/**
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtils.d("onCompletion");
		// If no new song is prepared, as in NORMAL mode past the last song, the state stays
		// STARTED.
		mMediaState = MediaState.STARTED;
		playSongBaseOnMode();
	}

	private boolean isValidSong(int position) {
		// Example with 3 songs: 0 to 2 are valid; -1 and 3 are not.
		if (mSongs == null || mSongs.size() == 0 || position >= mSongs.size() || position < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing when there is no valid current song, for example after the player is closed.
	 */
	private void showNotificationIfNeed(boolean isPlaying, Bitmap bitmap) {
		if (isValidSong(mPlayingPosition)) {
			MusicNotifcationController.getInstance(getApplicationContext()).showControllerNotification(mSongs.get(mPlayingPosition).getName(), isPlaying, bitmap);
		}
	}

	/**
	 * An invalid position returns false and leaves everything as it was. The song info is
	 * broadcast before the player is rebuilt.
	 */
	private boolean playSongAtPosition(int position) {
		if (!isValidSong(position)) {
			return false;
		}

		mPlayingPosition = position;
		stopUpdateProgress();
		sendPlayingSongInfor();

		prepareMediaPlayer();
		return true;
	}

	private void sendPlayingSongInfor() {
		if (isValidSong(mPlayingPosition)) {
			Intent intent = new Intent(ACTION_SONG_INFORMATION);
			intent.putExtra(KEY_SONG, mSongs.get(mPlayingPosition));
			// Mode and state are sent as enum ordinals, so receivers must use the same enum order.
			intent.putExtra(KEY_MEDIA_MODE, mediaPlayMode.ordinal());
			intent.putExtra(KEY_SONG_POSITION, mPlayingPosition);
			sendBroadcast(intent);
		}
	}

	private void sendMediaStateInformation() {
		Intent intent = new Intent(ACTION_MEDIA_RELOAD_CONTROLLER);
		intent.putExtra(KEY_MEDIA_STATE, mMediaState.ordinal());
		intent.putExtra(KEY_MEDIA_MODE, mediaPlayMode.ordinal());
		sendBroadcast(intent);
	}

	/**
	 * Runs only from the progress tick while STARTED, when mMediaPlayer is set.
	 */
	private void sendProgressInfor() {
		mPlayedTime = mMediaPlayer.getCurrentPosition();
		Intent intent = new Intent(ACTION_MEDIA_PROGRESS_UPDATED);
		intent.putExtra(KEY_PROGRESS_UPDATE, mPlayedTime);
		sendBroadcast(intent);
	}

	/**
	 * Each tick posts the next one before sending progress, which makes a one-second loop. It ends
	 * when stopUpdateProgress clears the flag and removes posts, or when the state leaves STARTED.
	 */
	private void updateProgressHandler() {
		mUpdateProgressHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isStop) {
					releaseMediaPlayer();
					stopSelf();
				} else if (mMediaState == MediaState.STARTED && isUpdatingProgress) {
					updateProgressHandler();
					sendProgressInfor();
				}
			}
		}, TIME_SECONDS);
	}

	/**
	 * The flag stops two loops from running; without it each start would add another one-second
	 * chain.
	 */
	private void startUpdateProgressIfNotStarted() {
		if (!isUpdatingProgress) {
			isUpdatingProgress = true;
			updateProgressHandler();
		}
	}

	private void stopUpdateProgress() {
		// The null token removes every pending post; this handler is used only for progress ticks.
		mUpdateProgressHandler.removeCallbacksAndMessages(null);
		isUpdatingProgress = false;
	}

	/**
	 * No wraparound: with 3 songs at position 2, position 3 is invalid and a toast is shown.
	 */
	private void playNextSong() {
		if (mSongs == null || mSongs.size() <= 0) {
			return;
		}
		boolean isOK = playSongAtPosition(mPlayingPosition + 1);
		if (!isOK) {
			showToastMessage("There's no next song.");
		}
	}

	private void playPreviousSong() {
		if (mSongs == null || mSongs.size() <= 0) {
			return;
		}
		boolean isOK = playSongAtPosition(mPlayingPosition - 1);
		if (!isOK) {
			showToastMessage("There's no previous song.");
		}
	}

	/**
	 * Draws until the result differs from the current position. Example: length 3, current 1 gives
	 * 0 or 2. Length 1 gives 0. If the current position is out of range, the first draw is kept.
	 */
	private int getRandomPosition(int length) {
		if (length <= 1) {
			return 0;
		} else {
			int newPosition;
			do {
				Random random = new Random();
				newPosition = random.nextInt(length);
			} while (newPosition == mPlayingPosition);
			return newPosition;
		}
	}

	/**
	 * Sent through the main-thread handler, so the toast is shown on that thread.
	 */
	private void showToastMessage(String msg) {
		Message message = new Message();
		message.obj = msg;
		message.what = MESSAGE_TOAST;
		mUIThreadHandler.sendMessage(message);
	}

	void giveUpAudioFocus() {
		// The state is cleared only when the helper reports that focus was abandoned.
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) {
			mAudioFocus = AudioFocus.NoFocusNoDuck;
		}
	}

	void tryToGetAudioFocus() {
		// The state is set only when the helper reports that the request was granted.
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) {
			mAudioFocus = AudioFocus.Focused;
		}
	}

	@Override
	public void onGainedAudioFocus() {
		// Records the new focus state and shows a toast.
		Toast.makeText(getApplicationContext(), "gained audio focus.", Toast.LENGTH_SHORT).show();
		mAudioFocus = AudioFocus.Focused;
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		Toast.makeText(getApplicationContext(), "lost audio focus." + (canDuck ? "can duck" : "no duck"), Toast.LENGTH_SHORT).show();
		// Ducking is recorded as its own state; the player volume is not changed here.
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
	}

	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume ("ducking")
		Focused // we have full audio focus
	}

	/**
	 * Loads one song's embedded artwork on its own thread. If it was cancelled the result is
	 * dropped; otherwise the bitmap goes to mUIThreadHandler while the notification is visible.
	 */
	private class LoadSongImageRunnable implements Runnable {

		private VideoLocal song;
		private boolean isCanceled = false;
		private Bitmap bitmap = null;

		public LoadSongImageRunnable(VideoLocal song) {
			this.song = song;
		}

		@Override
		public void run() {
			LogUtils.i("Run called");
			try {
				String realPath = song.getPath();
				byte[] data;
				// The retriever is shared, so loads of songs skipped quickly take turns with it.
				synchronized (mediaMetadataRetriever) {
					mediaMetadataRetriever.setDataSource(realPath);
					data = mediaMetadataRetriever.getEmbeddedPicture();
				}
				// Songs with no embedded picture give a null bitmap, and the notification is still
				// refreshed.
				bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
				// Cancellation is checked after decoding, so a cancelled load still uses the
				// retriever but delivers nothing.
				if (isCanceled) {
					LogUtils.i("Thread canceled");
					bitmap = null;
					song = null;
				} else if (MusicNotifcationController.isNotificationVisible) {
					LogUtils.i("Bitmap is null? " + (bitmap == null));
					Message message = new Message();
					message.what = MESSAGE_NOTIFICATION;
					message.obj = bitmap;
					mUIThreadHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Clears the stored bitmap, so getBitmap returns null for a replaced or closed song.
		 */
		public void setCanceled(boolean isCanceled) {
			this.isCanceled = isCanceled;
			this.bitmap = null;
			this.song = null;
		}

		/**
		 * Null until decoding finishes, and again after cancellation.
		 */
		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
