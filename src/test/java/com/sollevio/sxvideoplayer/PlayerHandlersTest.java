/*
 * These Robolectric tests cover the player screen's handlers, each starting from PlayerHost on the
 * two shipped clips. They check the resume dialog that next and previous raise when historyDb
 * holds a position, and the speed dialog's range and where the speed ends up. They also cover the
 * strip of videos, swipe and tap gestures on the player view, moving on when a clip ends, and the
 * position saving done by PlayerTimerTask off the main thread.
 */
package com.sollevio.sxvideoplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

import handlers.PlayerTimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import prefs.AppPreferences;

// Next and previous, speed, the strip, gestures, playback state and upkeep.
@RunWith(RobolectricTestRunner.class)
public class PlayerHandlersTest {

    private static String title(Play_Video_Activity activity) {
        return activity.titleText.getText().toString();
    }

    @Test
    public void nextWithNothingSavedPlaysFromZeroAndSavesTheVideoLeft() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        // With nothing saved for clip2, next shows no dialog and starts at 0; the old playback
        // thread ending within 2 s shows the player that played clip1 was shut down, and clip1's
        // 700 ms is saved under its videoId.
        activity.player.seekTo(700);
        Thread playback = activity.player.getPlaybackLooper().getThread();
        activity.nextButton.performClick();
        playback.join(2000);
        assertFalse(playback.isAlive());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("clip2.mp4", title(activity));
        assertEquals(0, activity.player.getCurrentPosition());
        assertEquals(Long.valueOf(700), activity.historyDb.getSavedPosition(activity.videos.get(0).videoId));
        assertEquals(activity.videos.get(1), activity.currentVideo);
    }

    @Test
    public void nextToASavedVideoAsksAndResumesThere() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        // A saved 1300 ms for clip2 makes next raise a dialog titled with the name without
        // extension; its positive button resumes within 100 ms of 1300.
        activity.historyDb.savePosition(activity.videos.get(1).videoId, "1300");
        activity.nextButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("clip2", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("clip2.mp4", title(activity));
        assertEquals(1300, activity.player.getCurrentPosition(), 100);
    }

    @Test
    public void previousBeforeTheFirstStaysOnItAndStartOverPlaysFromZero() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        activity.player.seekTo(900);
        // Previous at index 0 stays on the first clip and still raises the resume dialog for it;
        // the negative button plays it again from under 100 ms.
        activity.prevButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("clip1", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, activity.currentIndex);
        assertEquals("clip1.mp4", title(activity));
        assertTrue(activity.player.getCurrentPosition() < 100);
    }

    @Test
    public void nextPastTheLastVideoClosesTheScreen() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(1);
        // Next on index 1, the last of the two clips, closes the screen.
        activity.nextButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speedStepsFollowEverywhereAndStayWithin25And400() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        // The speed dialog counts in percent: one step up turns 100 into 110, and the same speed
        // shows as 1.1X, is applied to the player and is stored in the preferences.
        activity.playbackSpeedText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View up = dialog.findViewById(R.id.sup), down = dialog.findViewById(R.id.sdown);
        TextView number = dialog.findViewById(R.id.dspeed);
        assertEquals("100", number.getText().toString());
        up.performClick();
        assertEquals("110", number.getText().toString());
        assertEquals("1.1X", activity.playbackSpeedText.getText().toString());
        assertEquals(1.1f, activity.player.getPlaybackParameters().speed, 1e-6f);
        assertEquals(1.1f, AppPreferences.getInstance(activity).getPlaybackSpeed(), 1e-6f);

        // Forty steps up from 110 would pass 500, so reading 400 shows the upper limit; sixty
        // steps down from 400 would pass zero, so reading 25 shows the lower limit.
        for (int i = 0; i < 40; i++) {
            up.performClick();
        }
        assertEquals("400", number.getText().toString());
        for (int i = 0; i < 60; i++) {
            down.performClick();
        }
        assertEquals("25", number.getText().toString());
        // One step up from the floor shows 0.3X, and a newly started screen shows the same label
        // from the stored speed.
        up.performClick();
        assertEquals("0.3X", activity.playbackSpeedText.getText().toString());
        assertEquals("0.3X", PlayerHost.ready(0).playbackSpeedText.getText().toString());
    }

    @Test
    public void tappingAStripItemPlaysThatVideoFromZeroAfterAResume() throws Exception {
        // Resuming clip2 at 1300 first means a resume position was just used; picking clip1 from
        // the strip afterwards must still start it at 0.
        Play_Video_Activity activity = PlayerHost.ready(0);
        activity.historyDb.savePosition(activity.videos.get(1).videoId, "1300");
        activity.nextButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        activity.listButton.performClick();
        assertEquals(View.VISIBLE, activity.videoList.getVisibility());
        // The RecyclerView is measured and laid out by hand, so its first view holder exists and
        // can be clicked.
        activity.videoList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        activity.videoList.layout(0, 0, 480, 100);
        activity.videoList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("clip1.mp4", title(activity));
        assertEquals(activity.videos.get(0), activity.currentVideo);
        assertEquals(0, activity.player.getCurrentPosition());
        PlayerHost.awaitReady(activity);
        assertEquals(Player.STATE_READY, activity.player.getPlaybackState());
    }

    /**
     * Sends a down, four evenly spaced moves 10 ms apart and an up 50 ms after the down, so the
     * gesture handling sees one steady drag from the start point to the end point.
     */
    private static void swipe(Play_Video_Activity activity, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        View view = activity.playerView;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void swipesSetVolumeBrightnessAndPositionAndTheNextSwipeStartsFromThere() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        // The right half of the view drives volume, the left half drives brightness, and a
        // horizontal drag drives the position.
        float w = activity.screenWidth, h = activity.playerView.getHeight();
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        // An upward drag over a quarter of the height raises volume from 0, stores it under
        // LAST_VOLUME and shows it as a percent of maxVolume; the box hides once the finger lifts.
        // A second identical drag raises it further, so each swipe starts from the current level.
        swipe(activity, w * 0.75f, h * 0.8f, w * 0.75f, h * 0.55f);
        int volume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(volume > 0);
        assertEquals(volume, PlayerScreenTest.prefs().getInt("LAST_VOLUME", -1));
        assertEquals(volume * 100 / activity.maxVolume + "%", activity.volumeText.getText().toString());
        assertEquals(View.GONE, activity.volumeBox.getVisibility());
        swipe(activity, w * 0.75f, h * 0.8f, w * 0.75f, h * 0.55f);
        assertTrue(activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        // From the default 0.5, a drag up by a fifth of the height gives about 0.7, and a second
        // one about 0.9; the value is stored under LAST_BRIGHTNESS, and a new screen starts near
        // it.
        swipe(activity, w * 0.25f, h * 0.5f, w * 0.25f, h * 0.3f);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertEquals(0.7f, brightness, 0.02f);
        assertEquals(brightness, PlayerScreenTest.prefs().getFloat("LAST_BRIGHTNESS", 0), 0f);
        assertEquals((int) (brightness * 100) + "%", activity.brightnessText.getText().toString());
        swipe(activity, w * 0.25f, h * 0.5f, w * 0.25f, h * 0.3f);
        assertEquals(0.9f, activity.getWindow().getAttributes().screenBrightness, 0.02f);
        assertEquals(brightness, PlayerHost.ready(0).getWindow().getAttributes().screenBrightness, 0.2f);

        activity.player.seekTo(0);
        // A drag across 80% of the width from 0 ends near 1600 ms, which is 80% of the 2000 ms
        // clip; the jump shows as +Ns and the second label as 00:02.
        swipe(activity, w * 0.1f, h * 0.5f, w * 0.9f, h * 0.5f);
        assertEquals(1600, activity.player.getCurrentPosition(), 100);
        assertTrue(activity.tvFastFword.getText().toString().matches("\\+\\ds"));
        assertEquals("00:02", activity.tvFastFwordAll.getText().toString());
        assertEquals(View.GONE, activity.FastFwordBox.getVisibility());
    }

    /**
     * A down and an up 20 ms apart at one point; two such taps 100 ms apart count as a double tap.
     */
    private static void tap(Play_Video_Activity activity, float x, float y, long t) {
        View view = activity.playerView;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void doubleTapSeeksForwardOrBackAndSingleTapHidesTimerAndStrip() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        float w = activity.screenWidth, y = activity.playerView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A double tap on the right seeks past 1900 ms, and one on the left brings the position
        // back to 0.
        tap(activity, w * 0.75f, y, t);
        tap(activity, w * 0.75f, y, t + 100);
        assertTrue(activity.player.getCurrentPosition() > 1900);
        tap(activity, w * 0.25f, y, t + 1000);
        tap(activity, w * 0.25f, y, t + 1100);
        assertEquals(0, activity.player.getCurrentPosition());

        activity.llTimer.setVisibility(View.VISIBLE);
        activity.videoList.setVisibility(View.VISIBLE);
        // A single tap in the middle, long after the last double tap, hides both the timer panel
        // and the strip.
        tap(activity, w * 0.5f, y, t + 3000);
        assertEquals(View.GONE, activity.llTimer.getVisibility());
        assertEquals(View.GONE, activity.videoList.getVisibility());
    }

    @Test
    public void theEndOfEachVideoGoesOnToTheNext() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        // Seeking clip1 to its end makes playback end, which moves to index 1; ending clip2, the
        // last clip, finishes the activity.
        activity.player.seekTo(2000);
        PlayerHost.idleUntil(() -> activity.currentIndex != 0);
        assertEquals("clip2.mp4", title(activity));
        PlayerHost.awaitReady(activity);
        activity.player.seekTo(2000);
        PlayerHost.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingPausesAndTheTimerSavesThePositionOnTheMainThread() throws Exception {
        ActivityController<Play_Video_Activity> controller = PlayerHost.start(PlayerHost.clips(), 0);
        Play_Video_Activity activity = controller.get();
        PlayerHost.awaitReady(activity);
        // Pausing the activity through its controller must clear playWhenReady, which the listener
        // copies into isPaused.
        controller.pause();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.player.getPlayWhenReady());
        assertTrue(activity.isPaused);

        activity.player.seekTo(800);
        // PlayerTimerTask runs on a plain thread in place of a Timer; because it posts its save
        // through runOnUiThread, the position lands only after the main looper is idled.
        Thread timer = new Thread(new PlayerTimerTask(activity));
        timer.start();
        timer.join();
        shadowOf(getMainLooper()).idle();
        assertEquals(Long.valueOf(800), activity.historyDb.getSavedPosition(activity.currentVideo.videoId));
    }
}
