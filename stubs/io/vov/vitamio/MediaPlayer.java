/* Stand-in for the Vitamio video engine (not served): a handle on the platform's android.media.MediaPlayer, handed to the listeners by widget.VideoView. */
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnTimedTextListener {
        void onTimedText(String text);

        void onTimedTextUpdate(byte[] pixels, int width, int height);
    }

    private final android.media.MediaPlayer mp;
    private float speed = 1f;

    public MediaPlayer(android.media.MediaPlayer mp) {
        this.mp = mp;
    }

    /** Kept while paused (a platform speed change would resume playback) and applied by start(). */
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (mp.isPlaying()) applySpeed();
    }

    public void start() {
        mp.start();
        applySpeed();
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23) mp.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public void seekTo(long msec) {
        long duration = getDuration();
        mp.seekTo((int) Math.max(0, duration > 0 ? Math.min(msec, duration) : msec));
    }

    public long getDuration() {
        return mp.getDuration();
    }

    public long getCurrentPosition() {
        return mp.getCurrentPosition();
    }

    public int getVideoWidth() {
        return mp.getVideoWidth();
    }

    public int getVideoHeight() {
        return mp.getVideoHeight();
    }
}
