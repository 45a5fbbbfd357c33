/*
 * Mirrors the state of a music player that runs elsewhere, talking to it only through broadcasts.
 * On resume it registers a receiver for song information, buffering, progress, readiness, state
 * reload and close actions, then broadcasts two requests so the player replies with its current
 * state and song. Each received intent updates the cached song, play mode or state and repaints
 * the seek bar, labels and button icons. Taps and seek-bar releases go back out as broadcasts
 * through MusicControllingHelper. PlayerOption picks which parts of the layout are hidden, and it
 * may be set before the view exists.
 */
package com.dp.videoplayer.media_controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dp.videoplayer.R;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.fragment.BaseFragment;
import com.dp.videoplayer.utils.LogUtils;
import com.dp.videoplayer.utils.Utils;

public class Mp3PlayerFragment extends BaseFragment implements View.OnClickListener, MusicConstants, SeekBar.OnSeekBarChangeListener {

    private ImageView btnShuffle, btnRepeat, btnPlayPause;
    private SeekBar sbProgress;
    private TextView tvName, tvCurrentTime, tvTotalTime;
    private View btnClose, viewPlayController, viewTimeController;

    private VideoLocal mSong;
    /**
     * Default layout variant; newInstance overwrites it before the view is built.
     */
    private PlayerOption mPlayerOption = PlayerOption.BOTTOM;
    private MediaPlayMode mMediaPlayMode = MediaPlayMode.NORMAL;
    /**
     * Starts as PAUSED so the button shows the play icon until a reload broadcast arrives; onClick
     * decides play or pause from this cached value.
     */
    private MediaState mMediaState = MediaState.PAUSED;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Sets the class loader on the extras so the VideoLocal parcelable in KEY_SONG can be
            // unmarshalled with the app's classes.
            intent.setExtrasClassLoader(getClass().getClassLoader());
            if (ACTION_SONG_INFORMATION.equals(action)) {
                mSong = intent.getParcelableExtra(KEY_SONG);
                // The mode arrives as an enum ordinal; valueAt maps it back and falls back to
                // NORMAL if it is missing or out of range.
                mMediaPlayMode = valueAt(MediaPlayMode.values(), intent.getIntExtra(KEY_MEDIA_MODE,
                        MediaPlayMode.NORMAL.ordinal()), MediaPlayMode.NORMAL);
                resetDisplayInformation();
            } else if (ACTION_MEDIA_BUFFERING_UPDATED.equals(action)) {
                if (mSong != null) {
                    int percent = intent.getIntExtra(KEY_PERCENT_UPDATE, 0);
                    // Converts the buffered percentage into seek-bar units, which are the song
                    // duration because resetDisplayInformation sets max to it. Example: duration
                    // 200000 and 25 percent gives 50000.
                    sbProgress.setSecondaryProgress(percent * mSong.getDuration() / 100);
                }
            } else if (ACTION_MEDIA_PROGRESS_UPDATED.equals(action)) {
                if (mSong != null) {
                    int progress = intent.getIntExtra(KEY_PROGRESS_UPDATE, 0);
                    // While the user drags the thumb, playback updates don't move it, but the time
                    // label below still follows playback.
                    if (!isUserTracking) {
                        sbProgress.setProgress(progress);
                    }
                    tvCurrentTime.setText(Utils.getDuration(progress));
                }
            } else if (ACTION_MEDIA_READY_TO_PLAY.equals(action))
                sbProgress.setEnabled(true);
            else if (ACTION_MEDIA_WAITING_FOR_LOADING.equals(action))
                sbProgress.setEnabled(false);
            else if (ACTION_MEDIA_RELOAD_CONTROLLER.equals(action)) {
                // A missing or invalid state becomes IDLE, which showControllerState draws with
                // the pause icon.
                mMediaState = valueAt(MediaState.values(), intent.getIntExtra(KEY_MEDIA_STATE,
                        MediaState.IDLE.ordinal()), MediaState.IDLE);
                LogUtils.i("Reload controller: " + mMediaState.name());
                mMediaPlayMode = valueAt(MediaPlayMode.values(), intent.getIntExtra(KEY_MEDIA_MODE,
                        MediaPlayMode.NORMAL.ordinal()), MediaPlayMode.NORMAL);
                showControllerState();
                showPlayMode();
            } else if (ACTION_CONTROLLER_CLOSE_PLAYER.equals(action)) {
                // Dropping the song makes later buffering and progress broadcasts be ignored until
                // new song information arrives.
                mMediaState = MediaState.PAUSED;
                mSong = null;
                sbProgress.setProgress(0);
                showControllerState();
            }
        }

    };

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; read by the receiver to avoid
     * fighting the user's drag.
     */
    private boolean isUserTracking = false;

    /**
     * Bounds-checked array lookup. With the three MediaPlayMode values, index 3 or -1 returns the
     * fallback.
     */
    private static <T> T valueAt(T[] values, int index, T fallback) {
        return index >= 0 && index < values.length ? values[index] : fallback;
    }

    /**
     * Chooses which parts of the controller showPlayerOptions hides: TOP hides the close button
     * and play controls, BOTTOM hides the name, time row and close button, NORMAL hides nothing.
     */
    public enum PlayerOption {
        NORMAL, TOP, BOTTOM
    }

    /**
     * Binds the views and listeners. Clicks go to container views (btnShuffle, btnRepeat,
     * btnPlayPause), while the icons are the separate *Img image views. The method ends by
     * painting the state and layout variant, since any earlier changePlayerOption call ran before
     * these views existed.
     */
    @Override
    protected void initView(View view) {
        viewPlayController = view.findViewById(R.id.viewPlayController);
        viewTimeController = view.findViewById(R.id.viewTimeController);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvCurrentTime = (TextView) view.findViewById(R.id.tvCurrentTime);
        tvTotalTime = (TextView) view.findViewById(R.id.tvTotalTime);
        sbProgress = (SeekBar) view.findViewById(R.id.sbProgress);
        btnPlayPause = (ImageView) view.findViewById(R.id.btnPlayPauseImg);
        btnShuffle = (ImageView) view.findViewById(R.id.btnShuffleImg);
        btnRepeat = (ImageView) view.findViewById(R.id.btnRepeatImg);
        btnClose = view.findViewById(R.id.btnClosePlayer);
        // disabled until service start or music ready to play
        sbProgress.setEnabled(false);
        btnClose.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.btnShuffle).setOnClickListener(this);
        view.findViewById(R.id.btnRepeat).setOnClickListener(this);
        view.findViewById(R.id.btnNext).setOnClickListener(this);
        view.findViewById(R.id.btnPrevious).setOnClickListener(this);
        view.findViewById(R.id.btnPlayPause).setOnClickListener(this);
        showControllerState();
        showPlayerOptions();
    }

    /**
     * Runs before the view is created, so showPlayerOptions does nothing here and initView applies
     * the option later.
     */
    public static Mp3PlayerFragment newInstance(PlayerOption playerOption) {
        Mp3PlayerFragment fragment = new Mp3PlayerFragment();
        fragment.changePlayerOption(playerOption);
        return fragment;
    }

    public void changePlayerOption(PlayerOption playerOption) {
        mPlayerOption = playerOption;
        showPlayerOptions();
    }
    
    /**
     * The tvName check skips work until initView has bound the views. Everything is made visible
     * first so that switching variants does not leave parts hidden from an earlier choice. TOP
     * uses INVISIBLE, which keeps the space, and BOTTOM uses GONE, which collapses it.
     */
    private void showPlayerOptions() {
        if (tvName != null) {
            tvName.setVisibility(View.VISIBLE);
            viewPlayController.setVisibility(View.VISIBLE);
            viewTimeController.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
            switch (mPlayerOption) {
                case TOP:
                    btnClose.setVisibility(View.INVISIBLE);
                    viewPlayController.setVisibility(View.INVISIBLE);
                    break;
                case BOTTOM:
                    viewTimeController.setVisibility(View.GONE);
                    tvName.setVisibility(View.GONE);
                    btnClose.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Dims only the close button and the play controls; it dereferences views bound in initView.
     */
    public void fadeoutView(float alpha) {
        btnClose.setAlpha(alpha);
        viewPlayController.setAlpha(alpha);
    }

    /**
     * Registers the receiver before sending the two requests, so the player's replies can be
     * received.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
        context.sendBroadcast(new Intent(ACTION_CONTROLLER_GET_MEDIA_STATE));
        context.sendBroadcast(new Intent(ACTION_GET_SONG_INFORMATION));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SONG_INFORMATION);
        intentFilter.addAction(ACTION_MEDIA_BUFFERING_UPDATED);
        intentFilter.addAction(ACTION_MEDIA_PROGRESS_UPDATED);
        intentFilter.addAction(ACTION_MEDIA_READY_TO_PLAY);
        intentFilter.addAction(ACTION_MEDIA_RELOAD_CONTROLLER);
        intentFilter.addAction(ACTION_MEDIA_WAITING_FOR_LOADING);
        intentFilter.addAction(ACTION_CONTROLLER_CLOSE_PLAYER);
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * called when new media coming
     */
    private void resetDisplayInformation() {
        // Seek-bar max becomes the song duration, so progress, buffering and seek values all share
        // that unit.
        if (mSong != null) {
            tvName.setText(mSong.getName());
            tvTotalTime.setText(Utils.getDuration(mSong.getDuration()));
            sbProgress.setMax(mSong.getDuration());
            sbProgress.setProgress(0);
            tvCurrentTime.setText("00:00");
            showPlayMode();
        }
    }

    /**
     * Repeat and shuffle are exclusive modes, so at most one icon shows its active drawable.
     */
    private void showPlayMode() {
        switch (mMediaPlayMode) {
            case NORMAL:
                btnRepeat.setImageResource(R.drawable.ic_media_repeat_song);
                btnShuffle.setImageResource(R.drawable.ic_media_shuffle_song);
                break;
            case REPEAT:
                btnRepeat.setImageResource(R.drawable.ic_media_repeated_song);
                btnShuffle.setImageResource(R.drawable.ic_media_shuffle_song);
                break;
            case SHUFFLE:
                btnRepeat.setImageResource(R.drawable.ic_media_repeat_song);
                btnShuffle.setImageResource(R.drawable.ic_media_shuffled_song);
                break;
            default:
                break;
        }
    }

    /**
     * Only PAUSED shows the play icon. Every other state, including IDLE and ERROR, shows pause.
     */
    private void showControllerState() {
        switch (mMediaState) {
            case PAUSED:
                btnPlayPause.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                break;
            default:
                btnPlayPause.setImageResource(R.drawable.ic_pause_black_36dp);
                break;
        }
    }

    @Override
    protected void initialize(View view) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_player_controller;
    }

    /**
     * Shuffle and repeat each toggle between their own mode and NORMAL, so choosing one clears the
     * other. Play/pause updates mMediaState locally right after sending the command, without
     * waiting for a reply.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClosePlayer:
                MusicControllingHelper.closeMusicPlayer(context);
                break;
            case R.id.btnShuffle:
                if (mMediaPlayMode == MediaPlayMode.SHUFFLE) {
                    mMediaPlayMode = MediaPlayMode.NORMAL;
                } else {
                    mMediaPlayMode = MediaPlayMode.SHUFFLE;
                }
                MusicControllingHelper.changePlayingMode(context, mMediaPlayMode);
                showPlayMode();
                break;
            case R.id.btnPrevious:
                MusicControllingHelper.previousSong(context);
                break;
            case R.id.btnPlayPause:
                if (mMediaState == MediaState.PAUSED) {
                    MusicControllingHelper.playSong(context);
                    mMediaState = MediaState.STARTED;
                } else {
                    MusicControllingHelper.pauseSong(context);
                    mMediaState = MediaState.PAUSED;
                }
                showControllerState();
                break;
            case R.id.btnNext:
                MusicControllingHelper.nextSong(context);
                break;
            case R.id.btnRepeat:
                if (mMediaPlayMode == MediaPlayMode.REPEAT) {
                    mMediaPlayMode = MediaPlayMode.NORMAL;
                } else {
                    mMediaPlayMode = MediaPlayMode.REPEAT;
                }
                MusicControllingHelper.changePlayingMode(context, mMediaPlayMode);
                showPlayMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // if user changes progress from the seek bar
        if (fromUser) {
            tvCurrentTime.setText(Utils.getDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isUserTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isUserTracking = false;
        // The seek is sent only on release, in seek-bar units (song duration units).
        MusicControllingHelper.seekToPosition(context, seekBar.getProgress());
    }
}
