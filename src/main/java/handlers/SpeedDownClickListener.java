/*
 * On click, lowers the playback speed by calling the activity's decreaseSpeed with its
 * speedAtomic, the same AtomicInteger the speed-up button passes.
 */
package handlers;

import android.view.View;

import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

public class SpeedDownClickListener implements View.OnClickListener {
    private final Play_Video_Activity activity;

    public SpeedDownClickListener(Play_Video_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.decreaseSpeed(activity.speedAtomic);
    }
}
