/* Stand-in for the Vitamio video engine's VideoView (not served): a SurfaceView playing through the platform's
 * android.media.MediaPlayer, with .srt subtitles read here and delivered to the OnTimedTextListener. */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays one path at a time. setVideoPath releases any earlier platform player, builds a new one
 * wrapped for the listeners, and prepares it asynchronously. Start, pause, seek, position and
 * duration act only once onPrepared has set the prepared flag. Before that, position is 0 and
 * duration is -1. setVideoPath also clears the subtitle cues, so addTimedTextSource must come
 * after it. While text is shown, run() reposts itself every 200 ms and reports a cue only when it
 * changes, with an empty string meaning none. Detaching from the window stops these checks and
 * frees the player.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, Runnable,
        android.media.MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnErrorListener,
        android.media.MediaPlayer.OnSeekCompleteListener {
    private static final Pattern CUE_TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+).*");
    private static final int TEXT_CHECK_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private android.media.MediaPlayer mp;
    private MediaPlayer player;
    private boolean prepared;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnErrorListener onError;
    private MediaPlayer.OnSeekCompleteListener onSeekComplete;
    private MediaPlayer.OnTimedTextListener onTimedText;
    /** Subtitle cues as {start ms, end ms} with the text at the same index. */
    private final List<long[]> cueTimes = new ArrayList<long[]>();
    private final List<String> cueTexts = new ArrayList<String>();
    private boolean textShown;
    private String lastText;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        release();
        cueTimes.clear();
        cueTexts.clear();
        mp = new android.media.MediaPlayer();
        player = new MediaPlayer(mp);
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
        mp.setOnSeekCompleteListener(this);
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) mp.setDisplay(getHolder());
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w("VideoView", "Cannot open " + path, e);
            final android.media.MediaPlayer failed = mp;
            // Posted, so that listeners set right after setVideoPath hear of it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(failed, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener l) {
        onTimedText = l;
    }

    public void start() {
        if (prepared) player.start();
    }

    public void pause() {
        if (prepared && mp.isPlaying()) mp.pause();
    }

    public boolean isPlaying() {
        return prepared && mp.isPlaying();
    }

    public void seekTo(long msec) {
        if (prepared) player.seekTo(msec);
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public int getVideoWidth() {
        return mp != null ? mp.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mp != null ? mp.getVideoHeight() : 0;
    }

    /** Reads an .srt file: an index line, "hh:mm:ss,mmm --> hh:mm:ss,mmm", text lines, a blank line. */
    public void addTimedTextSource(String path) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            StringBuilder text = null;
            for (String line; (line = in.readLine()) != null; ) {
                line = line.replace("\uFEFF", "").trim();
                Matcher m = CUE_TIME.matcher(line);
                if (m.matches()) {
                    cueTimes.add(new long[] {millis(m, 1), millis(m, 5)});
                    cueTexts.add("");
                    text = new StringBuilder();
                } else if (line.isEmpty()) {
                    text = null;
                } else if (text != null) {
                    text.append(text.length() > 0 ? "\n" : "").append(line);
                    cueTexts.set(cueTexts.size() - 1, text.toString());
                }
            }
        } catch (IOException e) {
            Log.w("VideoView", "Cannot read subtitles " + path, e);
        }
    }

    private static long millis(Matcher m, int group) {
        long h = Long.parseLong(m.group(group)), min = Long.parseLong(m.group(group + 1));
        return ((h * 60 + min) * 60 + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
    }

    public void setTimedTextShown(boolean shown) {
        textShown = shown;
        handler.removeCallbacks(this);
        lastText = null;
        if (shown) handler.post(this);
        else if (onTimedText != null) onTimedText.onTimedText("");
    }

    /** Subtitle check: hands the cue for the current position to the listener when it changes. */
    @Override
    public void run() {
        if (!textShown || mp == null) return;
        if (prepared && onTimedText != null) {
            long pos = player.getCurrentPosition();
            String text = "";
            for (int i = 0; i < cueTimes.size(); i++) {
                if (pos >= cueTimes.get(i)[0] && pos < cueTimes.get(i)[1]) {
                    text = cueTexts.get(i);
                    break;
                }
            }
            if (!text.equals(lastText)) onTimedText.onTimedText(text);
            lastText = text;
        }
        handler.postDelayed(this, TEXT_CHECK_MS);
    }

    @Override
    public void onPrepared(android.media.MediaPlayer p) {
        prepared = true;
        if (onPrepared != null) onPrepared.onPrepared(player);
    }

    @Override
    public boolean onError(android.media.MediaPlayer p, int what, int extra) {
        if (p != mp) return true;
        prepared = false;
        return onError != null && onError.onError(player, what, extra);
    }

    @Override
    public void onSeekComplete(android.media.MediaPlayer p) {
        if (onSeekComplete != null) onSeekComplete.onSeekComplete(player);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mp != null) mp.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        pause();
        if (mp != null) mp.setDisplay(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    private void release() {
        handler.removeCallbacks(this);
        if (mp != null) mp.release();
        mp = null;
        prepared = false;
    }
}
