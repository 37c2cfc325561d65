/*
 * Plays the sound of a video list in a foreground service. The start Intent carries the list, the
 * index to start at and a position, and the player is built with video tracks disabled, so only
 * audio plays. Each new start releases the previous player and rebuilds the whole queue. A start
 * whose action is STOP_FOREGROUND removes the notification and stops the service. The notification
 * names the starting video and is posted on a low-importance channel created on Android 8.0 and
 * later.
 */
package com.sollevio.sxvideoplayer.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;

import model.VideoModel;

// Goes on with the sound of the player's list in the foreground once the player screen closes.
public class VideoMusicPlayInBg extends Service {
    public static Context context;
    public static VideoMusicPlayInBg instance;
    /**
     * Creating the channel again with this same id on every start does not add a second channel.
     */
    private static final String CHANNEL_ID = "background_play";
    private SimpleExoPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop request carries no list, so it is handled before the Bundle is read.
        if ("STOP_FOREGROUND".equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        ArrayList<VideoModel> videos =
                (ArrayList<VideoModel>) intent.getBundleExtra("Bundle").getSerializable("videoList");
        int index = intent.getIntExtra("videoPosition", 0);
        releasePlayer();
        player = new SimpleExoPlayer.Builder(this).build();
        // With the video track type disabled, only audio tracks are selected from each item.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true).build());
        for (VideoModel video : videos) {
            player.addMediaItem(MediaItem.fromUri(video.videoUri));
        }
        // Picks the queue item by index and then the offset in ms; for example, index 2 with 15000
        // starts the third video at 15 s. The index must lie inside the list, since
        // videos.get(index) below uses it too.
        player.seekTo(index, intent.getLongExtra("currentPosition", 0));
        player.prepare();
        player.setPlayWhenReady(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Background play", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(videos.get(index).displayName)
                .setContentText("Playing in background")
                .build();
        // The id is 1 on every start, so a new start replaces the notification instead of adding
        // another.
        startForeground(1, notification);
        return START_NOT_STICKY;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
