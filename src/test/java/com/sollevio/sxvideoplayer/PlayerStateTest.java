/*
 * Checks the player screen's back, lock, repeat and mute controls under Robolectric, along with
 * the position database that back saves into. The first four tests take a screen from
 * PlayerHost.ready(0) and press its buttons or call onBackPressed. They then read back the player,
 * AppPreferences, the shared preferences, historyDb and Robolectric shadows. The last test builds
 * a PlaybackPositionDb on the Robolectric application context alone, with no screen.
 */
package com.sollevio.sxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.google.android.exoplayer2.Player;
import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

import database.PlaybackPositionDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.AppPreferences;

// Back, repeat one and mute, and the saved positions they rest on.
@RunWith(RobolectricTestRunner.class)
public class PlayerStateTest {

    @Test
    public void backSavesThePositionAndClosesWithResultOk() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        // Seeking to 1200 ms gives a known position, which back must store as the Long 1200 under
        // the current video's id.
        activity.player.seekTo(1200);
        activity.backButton.performClick();
        assertEquals(Long.valueOf(1200), activity.historyDb.getSavedPosition(activity.currentVideo.videoId));
        assertTrue(activity.isFinishing());
        // The result code set for the calling screen is read through the Robolectric shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backDoesNothingWhileLocked() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        activity.lockButton.performClick();
        // System back is called directly after locking, and neither finishing nor a saved position
        // may follow from it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(activity.historyDb.hasSavedPosition(activity.currentVideo.videoId));
    }

    @Test
    public void repeatTogglesRepeatOneAndTheNextAndPreviousButtons() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        AppPreferences preferences = AppPreferences.getInstance(activity);
        activity.repeatButton.performClick();
        assertEquals(Player.REPEAT_MODE_ONE, activity.player.getRepeatMode());
        assertTrue(preferences.isRepeatOn());
        assertFalse(activity.nextButton.isClickable() || activity.prevButton.isClickable());
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ic_repeatone, shadowOf(activity.repeatButton.getDrawable()).getCreatedFromResId());

        // A second click must undo all three effects of the first.
        activity.repeatButton.performClick();
        assertEquals(Player.REPEAT_MODE_OFF, activity.player.getRepeatMode());
        assertFalse(preferences.isRepeatOn());
        assertTrue(activity.nextButton.isClickable() && activity.prevButton.isClickable());
        assertEquals(R.drawable.ic_repeat, shadowOf(activity.repeatButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void muteAndUnmuteToTheLastVolumeOr100WhenItIsZero() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        AudioManager audio = activity.audioManager;
        // Starting at 7 rather than 5 shows that the unmute volume comes from LAST_VOLUME, not
        // from the volume before muting.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // commit writes the preference synchronously, so the click below already sees 5.
        PlayerScreenTest.prefs().edit().putInt("LAST_VOLUME", 5).commit();
        activity.muteButton.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.muteButton.performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.muteButton.performClick();
        // After muting again, LAST_VOLUME is set to 0 so that unmuting takes the fallback: 100
        // capped at the stream maximum, so a maxVolume of 15 gives 15.
        PlayerScreenTest.prefs().edit().putInt("LAST_VOLUME", 0).commit();
        activity.muteButton.performClick();
        assertEquals(Math.min(100, activity.maxVolume), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void savedPositionsAreFoundByIdAndReplaced() {
        Context context = RuntimeEnvironment.getApplication();
        PlaybackPositionDb db = new PlaybackPositionDb(context);
        assertFalse(db.hasSavedPosition("a"));
        db.savePosition("a", "100");
        // The second save for the same id replaces the first, so 250 is read back, while an id
        // never saved reports false and null.
        db.savePosition("a", "250");
        assertTrue(db.hasSavedPosition("a"));
        assertEquals(Long.valueOf(250), db.getSavedPosition("a"));
        assertFalse(db.hasSavedPosition("b"));
        assertNull(db.getSavedPosition("b"));
    }
}
