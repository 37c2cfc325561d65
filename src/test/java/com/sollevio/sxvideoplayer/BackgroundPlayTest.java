/*
 * These Robolectric tests open the player screen through PlayerHost.ready and click its more menu
 * and background buttons. They check the intents the activity starts. Where the activity starts a
 * service, the test builds that service from the same intent and checks its notification, floating
 * window and stop path. Each test sets the overlay permission through ShadowSettings, and that
 * setting decides whether the music button starts the service or asks for the permission first.
 */
package com.sollevio.sxvideoplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;
import com.sollevio.sxvideoplayer.Service.BackgroundService;
import com.sollevio.sxvideoplayer.Service.VideoMusicPlayInBg;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

// The more menu (sleep timer, popup player) and play in background.
@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayTest {

    /**
     * Opens the more menu and clicks the entry at the given index in the latest popup window's
     * list; the tests below use index 0 for the sleep timer and 1 for the popup player.
     */
    private static void chooseMore(Play_Video_Activity activity, int item) {
        activity.moreButton.performClick();
        ((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, item, item);
    }

    @Test
    public void musicButtonHandsTheListToForegroundPlayAndCloses() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Play_Video_Activity activity = PlayerHost.ready(1);
        // With the permission granted and the second clip at 600 ms, the music button must pass
        // the whole two-item list, index 1 and that position to VideoMusicPlayInBg, then finish
        // the activity.
        activity.player.seekTo(600);
        activity.musicPlayButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(VideoMusicPlayInBg.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) intent.getBundleExtra("Bundle").getSerializable("videoList")).size());
        assertEquals(1, intent.getIntExtra("videoPosition", -1));
        assertEquals(600, intent.getLongExtra("currentPosition", -1));
        assertTrue(activity.isFinishing());

        // The service is built from the very intent the activity sent, so the notification title
        // checks that the extras were read back: position 1 selects clip2.mp4.
        VideoMusicPlayInBg service = Robolectric.buildService(VideoMusicPlayInBg.class, intent).create()
                .startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("clip2.mp4", notification.extras.getString(Notification.EXTRA_TITLE));
        // An intent with the STOP_FOREGROUND action must both drop the foreground state and stop
        // the service.
        service.onStartCommand(new Intent("STOP_FOREGROUND"), 0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void openingThePlayerStopsForegroundPlay() throws Exception {
        // Registers a running VideoMusicPlayInBg with the shadow ActivityManager, so
        // getRunningServices reports it; opening the screen is then expected to send it a
        // STOP_FOREGROUND intent.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName("com.sollevio.sxvideoplayer", VideoMusicPlayInBg.class.getName());
        ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(manager).setServices(Collections.singletonList(running));
        Play_Video_Activity activity = PlayerHost.ready(0);
        assertEquals("STOP_FOREGROUND", shadowOf(activity).getNextStartedService().getAction());
    }

    @Test
    public void withoutOverlayPermissionItAsksAndARefusalShowsThePermissionDialog() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        Play_Video_Activity activity = PlayerHost.ready(0);
        // Without overlay permission, the music button opens the system overlay settings for a
        // result with request code 1235 and does not start a service.
        activity.musicPlayButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(1235, request.requestCode);

        // A cancelled result brings up the permission dialog; its positive button opens the same
        // settings screen again, and the activity stays open.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Permissions", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work the click queued run before the started activity is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sleepTimerCountsDownClosesAtZeroAndOffCancels() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        // Pausing keeps the clip from ending and moving on while the clock is advanced by whole
        // minutes; reaching the end of the last clip would close the screen by itself.
        activity.player.setPlayWhenReady(false);
        chooseMore(activity, 0);
        assertEquals(View.VISIBLE, activity.llTimer.getVisibility());
        activity.timerMin15.performClick();
        assertEquals(View.GONE, activity.llTimer.getVisibility());
        // Fifteen minutes less 61 s of looper time leaves 13 min 59 s, so the countdown text
        // starts with 00:13:5.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, activity.tvTimer.getVisibility());
        assertTrue(activity.tvTimer.getText().toString().startsWith("00:13:5"));

        // Turning the timer off hides the countdown, and running past the full 15 minutes must
        // then leave the screen open.
        activity.tvTimerOff.performClick();
        assertEquals(View.GONE, activity.tvTimer.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertFalse(activity.isFinishing());

        // A fresh 15-minute timer still closes the screen at zero while the controls are locked.
        activity.timerMin15.performClick();
        activity.lockButton.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupPlayerPlaysTheVideoInAFloatingWindowFromThePosition() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Play_Video_Activity activity = PlayerHost.ready(0);
        activity.player.seekTo(700);
        // The popup entry asks for the overlay permission with request code 1234 even though it is
        // granted here; a RESULT_OK answer starts BackgroundService and finishes the activity.
        chooseMore(activity, 1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create()
                .startCommand(0, 1).get();
        // The floating window is the last view added to the service's window manager: its first
        // child is the PlayerView, expected within 100 ms of 700, and its second child is the
        // close control.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        int count = windows.getViews().size();
        ViewGroup window = (ViewGroup) windows.getViews().get(count - 1);
        assertEquals(700, ((PlayerView) window.getChildAt(0)).getPlayer().getCurrentPosition(), 100);
        window.getChildAt(1).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // onDestroy is called directly, and it must remove the window the service added, bringing
        // the count back down by one.
        service.onDestroy();
        assertEquals(count - 1, windows.getViews().size());
    }
}
