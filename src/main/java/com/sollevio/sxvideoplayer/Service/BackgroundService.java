/*
 * Plays one video in a floating 640x360 overlay window. onStartCommand reads the VideoModel and a
 * start position from the Intent, builds an ExoPlayer and a PlayerView with a close button, and
 * adds them through WindowManager. Each new start command first tears down any earlier window and
 * player, so one service keeps at most one popup. The close button stops the service, and
 * onDestroy removes the window, releases the player and clears the static instance.
 */
package com.sollevio.sxvideoplayer.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import model.VideoModel;

// The popup player: plays one video in a small window floating over other apps.
public class BackgroundService extends Service {
    /**
     * Set on each start command, and cleared in onDestroy only while it still points at this
     * service.
     */
    private static BackgroundService instance;
    private WindowManager windowManager;
    private View window;
    private SimpleExoPlayer player;

    /**
     * Returns the last started service, or a fresh object that has not gone through onStartCommand
     * when none is running.
     */
    public static BackgroundService getInstance(Context context) {
        return instance != null ? instance : new BackgroundService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects a Bundle extra "Bundle" holding a serializable "videoModel"; the start position
        // defaults to 0 ms when "currentPosition" is absent.
        VideoModel video = (VideoModel) intent.getBundleExtra("Bundle").getSerializable("videoModel");
        instance = this;
        // Releases the previous window and player first, so a second start replaces the popup
        // instead of stacking a second one beside it.
        closeWindow();
        player = new SimpleExoPlayer.Builder(this).build();
        player.setMediaItem(MediaItem.fromUri(video.videoUri), intent.getLongExtra("currentPosition", 0));
        player.prepare();
        player.setPlayWhenReady(true);

        PlayerView playerView = new PlayerView(this);
        playerView.setPlayer(player);
        ImageView close = new ImageView(this);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> stopSelf());
        FrameLayout frame = new FrameLayout(this);
        frame.addView(playerView);
        frame.addView(close, new FrameLayout.LayoutParams(96, 96, Gravity.END));

        // From Android 8.0 on, overlays must use TYPE_APPLICATION_OVERLAY, and older releases take
        // TYPE_PHONE; FLAG_NOT_FOCUSABLE sends key input to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(640, 360,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(frame, params);
        window = frame;
        // Not restarted after the system kills it, since the video and position exist only in the
        // start Intent.
        return START_NOT_STICKY;
    }

    private void closeWindow() {
        if (window != null) {
            windowManager.removeView(window);
            window = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        closeWindow();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
