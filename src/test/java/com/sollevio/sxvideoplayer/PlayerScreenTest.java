/*
 * These Robolectric tests cover the player screen's own controls: starting on a list position,
 * lock and unlock, the resize button's cycle, and rotation with configuration changes. prefs()
 * opens the same preferences file AppPreferences uses, so the tests can read values the activity
 * stored, such as LOCK and the last volume and brightness.
 */
package com.sollevio.sxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prefs.AppPreferences;

// Playing a list, lock, resize and rotate.
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * The four control groups that lock makes invisible and unlock brings back.
     */
    private static final int[] CONTROLS = {R.id.top_control, R.id.bottom_control, R.id.center_left_control,
            R.id.center_right_control};

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppPreferences.prefName, Context.MODE_PRIVATE);
    }

    @Test
    public void playsTheVideoAtPositionFromZeroAndAddsItToHistoryOnce() throws Exception {
        // Starting at position 1 shows clip2 at 1.0X with brightness 0.5, playing from under 500
        // ms of its 2000 ms.
        Play_Video_Activity activity = PlayerHost.ready(1);
        assertEquals("clip2.mp4", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("1.0X", ((TextView) activity.findViewById(R.id.pspeed)).getText().toString());
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(activity.player.getPlayWhenReady());
        assertEquals(2000, activity.player.getDuration());
        assertTrue(activity.player.getCurrentPosition() < 500);

        // A second start on the same clip must not add another History row, so the table still
        // holds one.
        PlayerHost.start(PlayerHost.clips(), 1);
        assertEquals(1, DatabaseUtils.queryNumEntries(activity.databaseHelper.getReadableDatabase(), "History"));
    }

    @Test
    public void lockHidesTheControlsAndUnlockBringsThemBack() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        // Lock makes the controls invisible rather than gone and stores LOCK as true; unlock
        // reverses both.
        activity.findViewById(R.id.lock).performClick();
        for (int id : CONTROLS) {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock).getVisibility());
        assertTrue(prefs().getBoolean("LOCK", false));

        activity.findViewById(R.id.unlock).performClick();
        for (int id : CONTROLS) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.unlock).getVisibility());
        assertFalse(prefs().getBoolean("LOCK", true));
    }

    @Test
    public void cropCyclesFitFillZoom() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        // Starting from FIT, three presses cycle through FILL, ZOOM and back to FIT, each paired
        // with the icon the button must show after that press.
        int[][] steps = {{AspectRatioFrameLayout.RESIZE_MODE_FILL, R.drawable.ic_fit},
                {AspectRatioFrameLayout.RESIZE_MODE_ZOOM, R.drawable.ic_zoom},
                {AspectRatioFrameLayout.RESIZE_MODE_FIT, R.drawable.ic_full}};
        for (int[] step : steps) {
            activity.cropButton.performClick();
            assertEquals(step[0], activity.playerView.getResizeMode());
            assertEquals(step[1], shadowOf(activity.cropButton.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void rotateFlipsOrientationAndTheTitleWidthFollows() throws Exception {
        ActivityController<Play_Video_Activity> controller = PlayerHost.start(PlayerHost.clips(), 0);
        Play_Video_Activity activity = controller.get();
        // In portrait the title takes a seventh of the screen width; in landscape it takes the
        // portrait height, which is the landscape width.
        int width = activity.displayMetrics.widthPixels, height = activity.displayMetrics.heightPixels;
        assertEquals(width / 7, activity.titleText.getLayoutParams().width);

        activity.rotateButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The test switches the qualifiers and delivers the configuration change itself, in place
        // of the rotation the requested orientation would bring on a device.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(height, activity.titleText.getLayoutParams().width);

        activity.rotateButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(width / 7, activity.titleText.getLayoutParams().width);

        // A screen started in landscape takes the landscape width as screenWidth, and a change
        // back to portrait resets it to the portrait width.
        RuntimeEnvironment.setQualifiers("+land");
        controller = PlayerHost.start(PlayerHost.clips(), 0);
        assertEquals(height, controller.get().screenWidth);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(width, controller.get().screenWidth);
    }
}
