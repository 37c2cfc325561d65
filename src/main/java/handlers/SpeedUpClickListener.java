/*
 * On click, raises the playback speed by calling the activity's increaseSpeed with its
 * speedAtomic, the same AtomicInteger the speed-down button passes.
 */
package handlers;

import android.view.View;

import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

public class SpeedUpClickListener implements View.OnClickListener {
    private final Play_Video_Activity activity;

    public SpeedUpClickListener(Play_Video_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.increaseSpeed(activity.speedAtomic);
    }
}
