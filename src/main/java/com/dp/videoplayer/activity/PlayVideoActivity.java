/*
 * Plays one video file in a Vitamio VideoView with a seek bar, play/pause, 10 s jumps, a playback
 * speed cycle, an orientation lock, an optional .srt subtitle and swipe gestures for seeking,
 * brightness and volume. onCreate calls initView, which works out the file from an intent extra or
 * the data URI, applies the saved brightness and volume, swaps in any stored history row with the
 * same path, and then wires up the VideoView and seek bar. Once the player is prepared it starts,
 * resumes from the saved position and loads the subtitle. While the state is Ready, a Handler loop
 * refreshes the seek bar and time label every second. Pressing back stores the position and
 * metadata through the DAO on a worker thread, and the controllers hide 3 s after the last reset
 * of one shared handler.
 */
package com.dp.videoplayer.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dp.videoplayer.R;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.data.VideoLocalDao;
import com.dp.videoplayer.utils.LogUtils;
import com.dp.videoplayer.utils.MyConstants;
import com.dp.videoplayer.utils.MyDatabaseHelper;
import com.dp.videoplayer.utils.MySharedPreferences;
import com.dp.videoplayer.utils.MySwipeDetector;
import com.dp.videoplayer.utils.MySwipeDetector.SwipeDetector;
import com.dp.videoplayer.utils.TextViewAutoHide;
import com.dp.videoplayer.utils.Utils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.List;

public class PlayVideoActivity extends Activity implements View.OnClickListener {
    /**
     * Jump size in milliseconds, the unit used by getCurrentPosition and seekTo, so each jump is
     * 10 s.
     */
    private static final int STEP_BACK_FORWARD = 10000;
    private static final int ONE_SECONDS = 1000;
    private ImageView mButtonLock;
    private SeekBar mSeekBarProgress;
    private VideoLocal mVideo;
    private VideoView mVideoView;
    private TextView mTvCurrentTime;
    private TextView mTvTotalTime;
    private TextView tvTitle;
    private ImageView mButtonPlay;
    private TextView mTextViewPlayBackSpeed;
    private MySharedPreferences mySharedPreferences;
    private TextViewAutoHide mTextViewAutoHide;
    private VideoLocalDao mVideoLocalDao;
    private MediaPlayer mediaPlayer;
    private View mViewBottom;
    private View mViewTop;
    /**
     * Period of the progress refresh loop in milliseconds.
     */
    private final int MAX_UPDATE_TIME = 1000;
    /**
     * Created on the UI thread during construction, so the posted runnable runs there and may
     * touch views.
     */
    private Handler mHandlerUpdate = new Handler();

    /**
     * A brightness step is 5% of full brightness. An up or down swipe on the left also needs to
     * travel 5% of the view height for each step.
     */
    private final float PERCENT_BRIGHTNESS_CHANGE = 0.05f;
    /**
     * Top of the system brightness scale. Saved brightness values use the same 0..255 range.
     */
    private final int MAX_BRIGHTNESS = 255;

    /**
     * A volume step is 10% of the music stream's maximum, and each step needs 10% of the view
     * height of swipe travel.
     */
    private final float PERCENT_VOLUME_CHANGE = 0.1f;

    /**
     * Guards every player call. It leaves Preparing only in onPrepared (to Ready) or onError (to
     * Error), and nothing sets it back.
     */
    private VideoState mVideoState = VideoState.Preparing;
    private TextView tvSubtitle;

    public enum VideoState {
        Preparing, Ready, Error

    }

    /**
     * The speed button cycles these values in the order Normal, 2x, Half, Normal.
     */
    public enum PlaybackSpeed {
        SpeedHalf(0.5f), SpeedNormal(1.0f), Speed2x(2.0f);

        private float speed;

        PlaybackSpeed(float speed) {
            this.speed = speed;
        }

        public float getSpeed() {
            return speed;
        }
    }


    /**
     * Re-posts itself before doing its work, so it repeats every second for as long as the state
     * is Ready. On any other state it returns without re-posting, and the loop ends. The next
     * start is startUpdateProgress.
     */
    private Runnable runnableUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if (mVideoState == VideoState.Ready) {
                mHandlerUpdate.postDelayed(this, MAX_UPDATE_TIME);
                // Refreshed on each tick so the icon follows isPlaying changes that the button did
                // not cause, such as playback reaching the end.
                updatePlayPauseButton();
                // The seek bar max is the duration in ms (set in onPrepared), so the progress
                // value is the position in ms.
                mSeekBarProgress.setProgress((int) mVideoView.getCurrentPosition());
                mTvCurrentTime.setText(Utils.getDuration(mVideoView.getCurrentPosition()));
            }
        }
    };

    private PlaybackSpeed mPlaybackSpeed = PlaybackSpeed.SpeedNormal;

    /**
     * Removes any pending run before posting, so only one loop ever exists. Calls from both
     * onResume and onPrepared do not double the refresh rate.
     */
    private void startUpdateProgress() {
        mHandlerUpdate.removeCallbacks(runnableUpdateProgress);
        mHandlerUpdate.post(runnableUpdateProgress);
    }

    private void stopUpdateProgress() {
        mHandlerUpdate.removeCallbacks(runnableUpdateProgress);
    }

    /**
     * Binds the views and click handlers, then resolves mVideo. On failure it shows a toast,
     * finishes and returns before the settings or video are set up.
     */
    private void initView() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mButtonPlay = (ImageView) findViewById(R.id.btnPlayPauseImg);
        mTvCurrentTime = (TextView) findViewById(R.id.textview_current_time);
        mTvTotalTime = (TextView) findViewById(R.id.textview_total_time);
        mSeekBarProgress = (SeekBar) findViewById(R.id.seek_bar_progress);
        mTextViewAutoHide = (TextViewAutoHide) findViewById(R.id.textview_autohide);
        mButtonLock = (ImageView) findViewById(R.id.btnLockImg);
        mTextViewPlayBackSpeed = (TextView) findViewById(R.id.text_view_playback_speed);
        mViewTop = findViewById(R.id.view_top_controller);
        mViewBottom = findViewById(R.id.view_bottom_controller);
        tvSubtitle = (TextView) findViewById(R.id.tvSubtitle);
        tvTitle = (TextView) findViewById(R.id.text_view_title);

        findViewById(R.id.button_backward).setOnClickListener(this);
        findViewById(R.id.button_forward).setOnClickListener(this);
        findViewById(R.id.button_lock_screen).setOnClickListener(this);
        findViewById(R.id.btnPlayBackSpeed).setOnClickListener(this);
        findViewById(R.id.button_play_pause).setOnClickListener(this);

        // The parcelable extra wins. The data URI is used only when the extra is missing or its
        // path is empty.
        mVideo = getIntent().getParcelableExtra(MyConstants.FILE_VIDEO);
        if (mVideo == null || TextUtils.isEmpty(mVideo.getPath())) {
            Uri uri = getIntent().getData();
            // Check is uri can open
            if (uri == null || TextUtils.isEmpty(uri.getPath())) {
                Toast.makeText(this, "Unexpected error!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                // Is open from intent
                String path = uri.getPath();
                // The URI's path is treated as a filesystem path. If no file exists there, the
                // activity finishes.
                File file = new File(path);
                if (!file.exists()) {
                    Toast.makeText(this, "Cant open file!", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // A fresh VideoLocal has no id, so saveHistory inserts it unless a stored row
                // replaces it in loadHistoryAndInitVideo.
                mVideo = new VideoLocal();
                mVideo.setPath(path);
                mVideo.setName(file.getName());
                LogUtils.e(uri.toString());
            }
        }

        // Runs before the video is set up. History lookup must come before initVideoView because
        // it can replace mVideo.
        initSettings();
        loadHistoryAndInitVideo();

    }

    /**
     * Looks up at most one stored row whose path equals mVideo's path exactly. It also keeps the
     * DAO in mVideoLocalDao, which saveHistory later uses.
     */
    private void loadHistoryAndInitVideo() {
        // Check video has history
        mVideoLocalDao = MyDatabaseHelper.getInstance(this).getmSession().getVideoLocalDao();
        List<VideoLocal> videoLocals = mVideoLocalDao.queryBuilder().where(VideoLocalDao.Properties.Path.eq(mVideo.getPath()))
                .limit(1).list();
        if (videoLocals != null && videoLocals.size() > 0) {
            // The stored row replaces the intent's object entirely. It brings its id, so
            // saveHistory updates instead of inserting, and its saved position drives the resume
            // in onPrepared.
            mVideo = videoLocals.get(0);

            LogUtils.e("History found!");
        } else {
            LogUtils.e("No History found!");
        }

        initVideoView();
        initSeekBar();
    }

    /**
     * Applies the brightness and volume saved by the swipes. -1 means never saved: the system's
     * level stays.
     */
    private void initSettings() {
        if (mySharedPreferences.getBrightness() >= 0) {
            // Converts the stored 0..255 value to the window's 0..1 scale. For example, 128 / 255
            // ≈ 0.502.
            applyBrightness((float) mySharedPreferences.getBrightness() / MAX_BRIGHTNESS);
        }
        if (mySharedPreferences.getVolume() >= 0) {
            applyVolume(mySharedPreferences.getVolume());
        }
    }

    /**
     * Looks for a subtitle beside the video with the extension replaced by .srt, for example
     * /sdcard/a.mp4 becomes /sdcard/a.srt. A path with no dot, or a dot only at index 0, is
     * skipped.
     */
    private void setupSubtitle() {
        String path = mVideo.getPath();
        int lastPointIndex = path.lastIndexOf(".");
        if (lastPointIndex > 0) {
            String subtitlePath = path.substring(0, lastPointIndex) + ".srt";
            File subtitleFile = new File(subtitlePath);
            if (subtitleFile.exists()) {
                LogUtils.e("Subtitle Path exist: " + subtitlePath);
                mVideoView.addTimedTextSource(subtitlePath);
                mVideoView.setTimedTextShown(true);
            }
        }
    }

    private void initVideoView() {
        tvTitle.setText(mVideo != null ? mVideo.getName() : "");

        new MySwipeDetector(this, mVideoView, mSwipeDetectorListener);
        mVideoView.setVideoPath(mVideo.getPath());
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Done here because the video's width and height are known only after preparation.
                // Before that, keepVideoRatio sees zero and returns.
                keepVideoRatio();
                LogUtils.e("Ready");
                mVideoState = VideoState.Ready;
                mediaPlayer = mp;
                // Applies any speed picked with the button while the video was still preparing.
                mediaPlayer.setPlaybackSpeed(mPlaybackSpeed.getSpeed());
                mVideoView.start();
                // Set history
                if (mVideo.getHistory() > 0) {
                    mp.seekTo(mVideo.getHistory());
                }

                setupSubtitle();

                updatePlayPauseButton();

                mTvTotalTime.setText(Utils.getDuration(mVideoView.getDuration()));
                // Setting the max to the duration makes seek bar progress and position share
                // milliseconds, so the thumb value can be passed straight to seekTo.
                mSeekBarProgress.setMax((int) mVideoView.getDuration());
                startUpdateProgress();

            }

        });
        mVideoView.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(String s) {
                // Each timed-text event replaces the whole subtitle line.
                tvSubtitle.setText(s);
            }

            @Override
            public void onTimedTextUpdate(byte[] pixels, int width, int height) {
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.e("Error");
                // Error stops the refresh loop and turns the play, jump and speed actions into
                // no-ops, since they all check for Ready.
                mVideoState = VideoState.Error;
                updatePlayPauseButton();
                stopUpdateProgress();
                // Returning true tells the player the error has been handled here.
                return true;
            }
        });

        mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Restarts the loop that onStartTrackingTouch stopped during a drag. A jump or
                // history seek also restarts it through this callback.
                startUpdateProgress();
                LogUtils.e("Seek complete");
            }
        });
    }

    private void initSeekBar() {
        // During a drag the refresh loop is stopped so it can't move the thumb under the finger.
        // The time label follows the thumb, and the player seeks only when the finger is released.
        mSeekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVideoView.seekTo(mSeekBarProgress.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopUpdateProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the label here. The refresh loop's own setProgress calls set
                // the label themselves.
                if (fromUser) {
                    mTvCurrentTime.setText(Utils.getDuration(mSeekBarProgress.getProgress()));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playvideo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep screen on

        // Fetched before initView, because initSettings reads the saved brightness and volume.
        mySharedPreferences = MySharedPreferences.getInstance();
        // Views
        initView();

        // keep system bars and toggle fullscreen mode
        toggleFullscreen(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Auto hide top and bottom view
        mHideControllerHandler.removeCallbacksAndMessages(null);
        // The controllers start visible and hide 3 s after launch unless a touch or a rotation
        // resets the timer.
        mHideControllerHandler.postDelayed(mAutoHideControllerRunnable, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the video isn't prepared yet, this first tick sees a state other than Ready and does
        // nothing.
        startUpdateProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the refresh loop is stopped here.
        stopUpdateProgress();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The only caller of saveHistory, so the position is stored only when leaving by the back
        // key.
        saveHistory();
    }


    /**
     * Does nothing until onPrepared has set mediaPlayer. An id of null or 0 is normalised to null
     * so that a new row is inserted with a key the DAO assigns, while a row loaded from history
     * keeps its id and is updated.
     */
    private void saveHistory() {
        // update history
        if (mediaPlayer != null) {
            if (mVideo.getId() == null || mVideo.getId() == 0) {
                mVideo.setId(null);
            }
            // Wall-clock time in milliseconds of this viewing.
            mVideo.setLastView(System.currentTimeMillis());
            mVideo.setDuration((int) mediaPlayer.getDuration());
            mVideo.setHistory(mediaPlayer.getCurrentPosition());
            // Width and height are turned into strings before Utils.formatResolution builds the
            // stored resolution text.
            mVideo.setResolution(Utils.formatResolution(mediaPlayer.getVideoWidth() + "", mediaPlayer.getVideoHeight() + ""));
            // save
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs on a separate thread so the database write does not block the UI
                    // thread.
                    LogUtils.e("Save history");
                    if (mVideo.getId() == null) {
                        mVideoLocalDao.insert(mVideo);
                    } else {
                        mVideoLocalDao.update(mVideo);
                    }

                }
            }).start();
        }
    }

    /**
     * Display the video as viewport, keep aspect ratio
     */
    private void keepVideoRatio() {
        if (mVideoView == null) {
            return;
        }
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        int videoWidth = mVideoView.getVideoWidth();
        int videoHeight = mVideoView.getVideoHeight();
        // A zero size means the player has not reported dimensions yet. Returning here also avoids
        // dividing by zero below.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // Compares how much each axis would have to scale and fits the tighter one. On a 1080×1920
        // portrait screen a 1280×720 video gives 0.84 against 2.67, so the else branch makes it
        // 1080 wide and 720·1080/1280 = 607 high.
        if ((float) display.widthPixels / videoWidth > (float) display.heightPixels / videoHeight) {
            layoutParams.height = display.heightPixels;
            // Multiplies before dividing so the integer result keeps its precision. For example, a
            // 1280×720 video on a 2000×1000 screen becomes 1000·1280/720 = 1777 wide.
            layoutParams.width = videoWidth * display.heightPixels / videoHeight;
        } else {
            layoutParams.width = display.widthPixels;
            layoutParams.height = videoHeight * display.widthPixels / videoWidth;
        }
        mVideoView.setLayoutParams(layoutParams);
    }

    /**
     * Hides the status and navigation bars. When the bars come back, the listener hides them again
     * 3 s later if the screen is still landscape, and it also shows the controllers and restarts
     * their auto-hide timer.
     */
    private void hideNavigationBar() {
        // Hide the status and navigation bars.
        final View decorView = getWindow().getDecorView();

        // On the newer branch, LAYOUT_HIDE_NAVIGATION lays out content as if the navigation bar
        // were absent, so the video is not resized when the bar reappears.
        final int savedUiOptions = Utils.hasOs_4_1()
                ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(savedUiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            // Belongs to this listener. Clearing it before each post leaves at most one pending
            // re-hide.
            private Handler mHandler = new Handler();

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared FULLSCREEN bit means the system has shown the bars again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    LogUtils.e("Visible and fullscreen navigation bar");
                    // The system bars are visible: hide them again after 3s
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // check is landscape
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                decorView.setSystemUiVisibility(savedUiOptions);
                            }
                        }
                    }, 3000);
                    // show top and bottom view, then auto hide them
                    showHideController(true);
                    mHideControllerHandler.removeCallbacksAndMessages(null);
                    mHideControllerHandler.postDelayed(mAutoHideControllerRunnable,3000);

                }
            }
        });
    }

    /**
     * Refits the video to the current display size first. Landscape gets the fullscreen window
     * flag and hidden bars. Portrait drops the re-hide listener so the bars can stay visible, and
     * keeps a stable layout in low-profile mode.
     */
    private void toggleFullscreen(boolean isFullScreen) {
        if (mVideoView == null) {
            return;
        }
        keepVideoRatio();
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            hideNavigationBar();
        } else {
            View decorView = getWindow().getDecorView();
            // Without this, the listener installed for landscape would keep hiding the bars in
            // portrait.
            decorView.setOnSystemUiVisibilityChangeListener(null);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the activity's current configuration. Orientations other than landscape or
        // portrait leave the fullscreen mode as it was.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toggleFullscreen(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            toggleFullscreen(false);
        }
        // Auto hide top and bottom view
        mHideControllerHandler.removeCallbacksAndMessages(null);
        mHideControllerHandler.postDelayed(mAutoHideControllerRunnable, 3000);
    }

    /**
     * Update play pause button when video state change
     */
    private void updatePlayPauseButton() {
        // While preparing or after an error, the pause icon is shown.
        if (mVideoState == VideoState.Ready) {
            mButtonPlay
                    .setImageResource(mVideoView.isPlaying() ? R.drawable.ic_pause_circle_fill_white : R.drawable.ic_play_circle_fill_white);
        } else {
            mButtonPlay.setImageResource(R.drawable.ic_pause_circle_fill_white);
        }

    }

    private void moveBackward() {
        if (mVideoState == VideoState.Ready) {
            // Only works once the video is Ready. At 65 s this asks the player for 55 s, and the
            // seek's completion restarts the refresh loop.
            mVideoView.seekTo(mVideoView.getCurrentPosition() - STEP_BACK_FORWARD);
        }
    }

    private void moveForward() {
        if (mVideoState == VideoState.Ready) {
            mVideoView.seekTo(mVideoView.getCurrentPosition() + STEP_BACK_FORWARD);
        }
    }

    private void showHideController(boolean isShow) {
        mViewBottom.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mViewTop.setVisibility(isShow ? View.VISIBLE : View.GONE);

    }

    /**
     * Switched by the lock button. When true, the requested orientation is fixed to the one that
     * was current when it was locked.
     */
    private boolean isOrientationLocked = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_lock_screen:
                if (!isOrientationLocked) {
                    lockScreenOrientation();
                    isOrientationLocked = true;
                    mButtonLock.setImageResource(R.drawable.ic_screen_lock_rotation_white);
                } else {
                    isOrientationLocked = false;
                    // UNSPECIFIED hands the orientation choice back to the system, so rotating
                    // works again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    mButtonLock.setImageResource(R.drawable.ic_screen_rotation_white);
                }
                break;
            case R.id.button_backward:
                moveBackward();
                break;
            case R.id.button_play_pause:
                // Ignored until the video is Ready. Pausing also stops the refresh loop, and
                // resuming restarts it.
                if (mVideoState == VideoState.Ready) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        stopUpdateProgress();
                    } else {
                        mVideoView.start();
                        startUpdateProgress();
                    }
                    updatePlayPauseButton();
                }
                break;
            case R.id.button_forward:
                moveForward();
                break;

            case R.id.btnPlayBackSpeed:
                // Cycles Normal → 2x → Half → Normal. Before preparation only the field changes,
                // and onPrepared applies it.
                if (mPlaybackSpeed == PlaybackSpeed.Speed2x) {
                    mPlaybackSpeed = PlaybackSpeed.SpeedHalf;
                } else if (mPlaybackSpeed == PlaybackSpeed.SpeedHalf) {
                    mPlaybackSpeed = PlaybackSpeed.SpeedNormal;
                } else if (mPlaybackSpeed == PlaybackSpeed.SpeedNormal) {
                    mPlaybackSpeed = PlaybackSpeed.Speed2x;
                }
                if (mVideoState == VideoState.Ready && mediaPlayer != null) {
                    mediaPlayer.setPlaybackSpeed(mPlaybackSpeed.getSpeed());
                }
                updatePlayBackSpeed();
                break;
        }
    }

    private void updatePlayBackSpeed() {
        // Float concatenation yields labels such as "0.5x", "1.0x" and "2.0x".
        mTextViewPlayBackSpeed.setText(mPlaybackSpeed.getSpeed() + "x");
    }

    /**
     * Turns the display's current rotation into a fixed requested orientation. On GINGERBREAD and
     * later the reverse orientations are available. Older systems fold 90/270 into landscape and
     * 0/180 into portrait.
     */
    private void lockScreenOrientation() {
        int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            switch (rotation) {
                case Surface.ROTATION_90: // landscape
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180: // reverse portrait
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270: // reverse landscape
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_0: // portrait
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared by every auto-hide path. Each caller clears it before posting, so only the latest 3 s
     * timer hides the controllers.
     */
    private Handler mHideControllerHandler = new Handler();
    private Runnable mAutoHideControllerRunnable = new Runnable() {

        @Override
        public void run() {
            showHideController(false);
        }
    };

    /**
     * A touch shows the controllers and leaving the view schedules them to hide. mOldDistance
     * holds the swipe distance at the last brightness or volume step, and it is reset when each
     * swipe ends.
     */
    private MySwipeDetector.SwipeDetectorListener mSwipeDetectorListener = new MySwipeDetector.SwipeDetectorListener() {
        private float mOldDistance = 0;

        @Override
        public void onUserTouchView() {
            showHideController(true);
        }

        @Override
        public void onUserLeaveView() {
            // Hide controller after 3s
            mHideControllerHandler.removeCallbacksAndMessages(null);
            mHideControllerHandler.postDelayed(mAutoHideControllerRunnable, 3000);

        }

        @Override
        public void onSwipeStart(SwipeDetector swipeDetector) {
            LogUtils.i("onSwipeStart, " + swipeDetector.name());
            // A left or right swipe jumps 10 s once when it starts, not continuously while it
            // moves. An up or down swipe steps its level here and again while it moves.
            if (swipeDetector == SwipeDetector.SwipeLeft) {
                moveBackward();
                mTextViewAutoHide.showText("10s <=");
            } else if (swipeDetector == SwipeDetector.SwipeRight) {
                moveForward();
                mTextViewAutoHide.showText("=> 10s");
            } else {
                changeLevel(swipeDetector);
            }
        }

        @Override
        public void onSwipeProgress(SwipeDetector swipeDetector, float distanceX) {
            // An up or down swipe steps again each time it moves a further step's share of the
            // view height, so a swipe over the whole height spans the whole range.
            boolean isLeft = swipeDetector == SwipeDetector.LeftSideUp || swipeDetector == SwipeDetector.LeftSideDown;
            // For example, with a view 1000 px high a brightness swipe steps every 50 px and a
            // volume swipe every 100 px. A reported distance of 60 px steps brightness once and
            // moves the baseline to 60, so the next step comes at 110.
            if (distanceX - mOldDistance >= (isLeft ? PERCENT_BRIGHTNESS_CHANGE : PERCENT_VOLUME_CHANGE) * mVideoView.getHeight()) {
                mOldDistance = distanceX;
                changeLevel(swipeDetector);
            }
        }

        /**
         * Up or down on the left half steps the brightness, on the right half the volume.
         */
        private void changeLevel(SwipeDetector swipeDetector) {
            switch (swipeDetector) {
                case LeftSideUp:
                case LeftSideDown:
                    changeBrightness(swipeDetector == SwipeDetector.LeftSideUp);
                    break;
                case RightSideUp:
                case RightSideDown:
                    changeVolume(swipeDetector == SwipeDetector.RightSideUp);
                    break;
            }
        }

        @Override
        public void onSwipeEnd(SwipeDetector swipeDetector) {
            LogUtils.i("onSwipeEnd, " + swipeDetector.name());
            // Reset so the next swipe measures its steps from zero.
            mOldDistance = 0;
        }
    };

    private void changeBrightness(boolean isIncrease) {
        // Below 0 the window follows the system's level, so the step starts from that.
        float brightness = getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            // The system setting is on 0..255, and 255 is used when it can't be read. A setting of
            // 128 gives 0.502, and an increase makes it 0.552.
            brightness = (float) Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS) / MAX_BRIGHTNESS;
        }
        // Clamped to the window's 0..1 range, so repeated swipes stop at fully dark or fully
        // bright.
        brightness = Math.max(0, Math.min(1, brightness + (isIncrease ? PERCENT_BRIGHTNESS_CHANGE : -PERCENT_BRIGHTNESS_CHANGE)));
        applyBrightness(brightness);
        // Saved on the 0..255 scale, so 0.552 is stored as 141. initSettings reads it back on the
        // next launch.
        mySharedPreferences.setBrightness(Math.round(brightness * MAX_BRIGHTNESS));
    }

    private void applyBrightness(float percent) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = percent;
        getWindow().setAttributes(layoutParams);
    }

    private void changeVolume(boolean isIncrease) {
        // The music stream's index steps by PERCENT_VOLUME_CHANGE of its maximum, at least 1.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With a maximum of 15 the step is round(1.5) = 2. With a maximum of 7, round(0.7) = 1.
        // The max(1, …) keeps a step of at least 1 on streams with a small maximum.
        int step = Math.max(1, Math.round(max * PERCENT_VOLUME_CHANGE));
        // Clamped to 0..max of the music stream, so swipes past either end leave the volume at
        // that end.
        int volume = Math.max(0, Math.min(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + (isIncrease ? step : -step)));
        applyVolume(volume);
        mySharedPreferences.setVolume(volume);
    }

    /**
     * Flags of 0 change the volume without showing the system volume panel.
     */
    private void applyVolume(int volume) {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }


}
