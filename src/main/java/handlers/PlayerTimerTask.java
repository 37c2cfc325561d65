package handlers;

import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

import java.util.TimerTask;

// Saves the current video's position; the timer thread hands the work to the main thread.
public class PlayerTimerTask extends TimerTask {
    private final Play_Video_Activity activity;

    public PlayerTimerTask(Play_Video_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> activity.historyDb.savePosition(activity.currentVideo.videoId,
                String.valueOf(activity.player.getCurrentPosition())));
    }
}
