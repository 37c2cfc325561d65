package com.sollevio.sxvideoplayer;

import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: runs the player screen on the video files named by -Dvideos (comma-separated; by
// default the two shipped clips) from -Dposition, and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class PlayerStart {
    /**
     * Indexed by the ExoPlayer state constants 1 to 4. Index 0 is unused.
     */
    private static final String[] STATES = {"", "IDLE", "BUFFERING", "READY", "ENDED"};

    @Test
    public void start() throws Exception {
        List<File> files = PlayerHost.clips();
        String names = System.getProperty("videos", "");
        // With the property empty or unset, the shipped clips are used.
        if (!names.isEmpty()) {
            files = new ArrayList<>();
            for (String name : names.split(",")) {
                // Relative paths resolve against the working directory.
                files.add(new File(name));
            }
        }
        // Integer.getInteger falls back to 0 when the property is missing or is not a number.
        Play_Video_Activity activity = PlayerHost.start(files, Integer.getInteger("position", 0)).get();
        PlayerHost.awaitReady(activity);
        System.out.println("title:    " + activity.titleText.getText());
        System.out.println("speed:    " + activity.playbackSpeedText.getText());
        System.out.println("state:    " + STATES[activity.player.getPlaybackState()]);
        System.out.println("position: " + activity.player.getCurrentPosition() + " ms");
        System.out.println("duration: " + activity.player.getDuration() + " ms");
    }
}
