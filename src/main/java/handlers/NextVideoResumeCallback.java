/*
 * Applies the resume dialog's choice to the player activity. It sets playbackPosition either to
 * the saved position of the video at currentIndex or to 0, then calls preparePlayer so playback
 * starts from that value.
 */
package handlers;

import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

import dialogs.ResumePlaybackDialog;

// The resume dialog's answer for the video the next button moved to.
public class NextVideoResumeCallback implements ResumePlaybackDialog.Callback {
    private final Play_Video_Activity activity;

    public NextVideoResumeCallback(Play_Video_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume() {
        // The id comes from the playlist entry at currentIndex, so currentIndex must already point
        // at the new video before the dialog answers.
        activity.playbackPosition = activity.historyDb.getSavedPosition(activity.playlist.get(activity.currentIndex).videoId);
        activity.preparePlayer();
    }

    @Override
    public void onStartOver() {
        activity.playbackPosition = 0;
        activity.preparePlayer();
    }
}
