/*
 * Keeps one process-wide instance that posts an ongoing notification with a custom layout: song
 * name, image, and previous, play/pause and next buttons. The buttons fire the same command
 * broadcasts that MusicControllingHelper sends, and tapping the body opens MainActivity as a
 * launcher intent. Each show call rebuilds the notification and posts it under one fixed id,
 * replacing the previous one. cancelNotification removes it, and the static isNotificationVisible
 * flag follows these two calls.
 */
package com.dp.videoplayer.media_controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dp.videoplayer.R;
import com.dp.videoplayer.activity.MainActivity;

public class MusicNotifcationController implements MusicConstants {

    private static MusicNotifcationController notifcationController = null;
    private Context context;
    private NotificationManager mNotificationManager;
    private static int NOTIFICATION_ID = 1;
    public static boolean isNotificationVisible = false;
    private Bitmap mBitmapLoading;

    /**
     * Creates the instance on the first call; the context passed in later calls is not used.
     */
    public static MusicNotifcationController getInstance(Context context) {
        if (notifcationController == null) {
            notifcationController = new MusicNotifcationController(context);
        }
        return notifcationController;
    }

    @SuppressWarnings("deprecation")
    private MusicNotifcationController(Context context) {
        // Keeps the application context, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
        mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Placeholder image used when showControllerNotification gets a null bitmap.
        mBitmapLoading = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_image_default);
    }

    public void showControllerNotification(String videoName, boolean isPlaying, Bitmap bitmap) {
        isNotificationVisible = true;
        showNotificationUnderJellyBean(videoName, isPlaying, bitmap == null ? mBitmapLoading : bitmap);
    }

    @SuppressWarnings("deprecation")
    private void showNotificationUnderJellyBean(String videoName, boolean isPlaying, Bitmap bitmap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle("Music Controller").setContentText("");

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 100 keeps this PendingIntent separate from the button broadcasts, which use
        // codes 2 to 4.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 100, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notification_music_controller);

        // Each button has its own request code. The play/pause button reuses code 4, and its
        // action follows isPlaying: it pauses while playing and plays while paused.
        PendingIntent preButtonClick = PendingIntent.getBroadcast(context, 2, new Intent(ACTION_CONTROLLER_PREIOUS_SONG),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent playOrPauseButtonClick;
        PendingIntent nextButtonClick = PendingIntent.getBroadcast(context, 3, new Intent(ACTION_CONTROLLER_NEXT_SONG),
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setTextViewText(R.id.tvName, videoName);
        if (isPlaying) {
            playOrPauseButtonClick = PendingIntent.getBroadcast(context, 4,
                    new Intent(ACTION_CONTROLLER_PAUSE_SONG), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.pb_pause);
        } else {
            playOrPauseButtonClick = PendingIntent.getBroadcast(context, 4,
                    new Intent(ACTION_CONTROLLER_PLAY_SONG), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.pb_play);
        }
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, preButtonClick);
        remoteViews.setOnClickPendingIntent(R.id.btnNext, nextButtonClick);
        remoteViews.setOnClickPendingIntent(R.id.btnPlayPause, playOrPauseButtonClick);
        if (bitmap == null)
            remoteViews.setImageViewResource(R.id.ivNotifyImage, R.drawable.ic_launcher);
        else
            remoteViews.setImageViewBitmap(R.id.ivNotifyImage, bitmap);

        builder.setContent(remoteViews);
        Notification notification = builder.build();
        // Ongoing flag stops the user from swiping the notification away; only cancelNotification
        // removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The fixed id makes each call replace the notification already shown instead of adding
        // another.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void cancelNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
        isNotificationVisible = false;
    }
}
