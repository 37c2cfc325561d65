/*
 * These helpers build the player screen the way the video list launches it. Each clip file becomes
 * a VideoModel row, the rows go into a Bundle under videos, and the Bundle is sent with the
 * starting position. ready starts the activity through Robolectric's setup, then runs the main
 * looper until ExoPlayer reports STATE_READY, so the tests act on a loaded player.
 */
package com.sollevio.sxvideoplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.Player;
import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.VideoModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The host's part: starts the player screen as the app's video list does, and lets the player load.
public final class PlayerHost {

    /**
     * Resolves both clips from the test resources; a missing file makes getResource return null
     * and the URI call throw.
     */
    public static List<File> clips() throws Exception {
        return Arrays.asList(new File(PlayerHost.class.getResource("/clip1.mp4").toURI()),
                new File(PlayerHost.class.getResource("/clip2.mp4").toURI()));
    }

    public static ArrayList<VideoModel> videos(List<File> files) {
        ArrayList<VideoModel> videos = new ArrayList<>();
        for (File file : files) {
            VideoModel video = new VideoModel();
            // The absolute path is the videoId, so History rows and saved positions are keyed by
            // file path.
            video.videoId = file.getAbsolutePath();
            video.displayName = file.getName();
            // Only the last extension is dropped: clip1.mp4 gives clip1, a.b.mp4 gives a.b, and a
            // name without a dot stays whole.
            video.title = file.getName().replaceFirst("\\.[^.]*$", "");
            video.folderName = file.getAbsoluteFile().getParentFile().getName();
            video.size = String.valueOf(file.length());
            video.videoUri = Uri.fromFile(file.getAbsoluteFile()).toString();
            videos.add(video);
        }
        return videos;
    }

    public static Intent intent(List<File> files, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("videos", videos(files));
        return new Intent(RuntimeEnvironment.getApplication(), Play_Video_Activity.class)
                .putExtra("position", position)
                .putExtra("Bundle", bundle);
    }

    public static ActivityController<Play_Video_Activity> start(List<File> files, int position) {
        // setup takes the activity through create, start and resume, so the player exists when
        // this returns but may not be loaded yet.
        return Robolectric.buildActivity(Play_Video_Activity.class, intent(files, position)).setup();
    }

    // starts the screen on the shipped clips and waits for the player
    public static Play_Video_Activity ready(int position) throws Exception {
        Play_Video_Activity activity = start(clips(), position).get();
        awaitReady(activity);
        return activity;
    }

    public static void awaitReady(Play_Video_Activity activity) throws InterruptedException {
        idleUntil(() -> activity.player.getPlaybackState() == Player.STATE_READY);
    }

    // idles the main looper and moves the clock on, for at most about 10 s, until the condition holds
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round adds 10 ms of looper time and 10 ms of real sleep, which gives ExoPlayer's
        // own playback thread time to run. A timeout returns quietly, so it only shows in the
        // caller's next assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
