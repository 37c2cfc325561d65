package handlers;

import com.google.android.exoplayer2.Player;
import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

// Keeps isPaused in step with the player and goes on to the next video when one ends.
public class PlaybackStateListener implements Player.Listener {
    private final Play_Video_Activity activity;

    public PlaybackStateListener(Play_Video_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        activity.isPaused = !playWhenReady;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            activity.onClick(activity.nextButton);
        }
    }
}
