/*
 * Passes each touch on the video to a GestureDetector. When the finger lifts, it hides the
 * brightness, volume and fast-forward boxes and sets the activity's initialVolume and
 * baseBrightness to -1.
 */
package handlers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

// Hands the touches on the video to the gesture detector; lifting the finger ends the swipe.
public class PlayerTouchListener implements View.OnTouchListener {
    private final Play_Video_Activity activity;
    private final GestureDetector gestureDetector;

    public PlayerTouchListener(Play_Video_Activity activity, GestureDetector gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Checked before the detector sees the event, so the boxes are hidden on a lift even when
        // the detector does not consume it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.brightnessBox.setVisibility(View.GONE);
            activity.volumeBox.setVisibility(View.GONE);
            activity.FastFwordBox.setVisibility(View.GONE);
            activity.initialVolume = -1;
            activity.baseBrightness = -1f;
        }
        // Returning the detector's result means the view receives the rest of a gesture only if
        // the detector handles its ACTION_DOWN.
        return gestureDetector.onTouchEvent(event);
    }
}
