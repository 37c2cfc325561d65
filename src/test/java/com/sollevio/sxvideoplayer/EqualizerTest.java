/*
 * Opens the equalizer from the player screen and checks that the dialog fragment tagged eq is
 * bound to the player's audio session. It also checks that the dialog shows one SeekBar per
 * equalizer band and that a slider writes its band's level. A second test forces audio session 0
 * and expects a No Sound toast in place of the dialog.
 */
package com.sollevio.sxvideoplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.sollevio.sxvideoplayer.Activity.Play_Video_Activity;

import equalizer.EqualizerDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// The equalizer dialog on the player's audio session.
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    @Test
    public void equalizerOpensOnThePlayersSessionWithASliderPerBand() throws Exception {
        Play_Video_Activity activity = PlayerHost.ready(0);
        activity.equalizerButton.performClick();
        // The fragment is added through the fragment manager, so the looper is idled before the
        // tag lookup.
        shadowOf(getMainLooper()).idle();
        EqualizerDialog fragment = (EqualizerDialog) activity.getSupportFragmentManager().findFragmentByTag("eq");
        assertEquals(activity.player.getAudioSessionId(), fragment.audioSessionId);
        // The dialog's Equalizer instance is private, so it is read by reflection to compare band
        // counts and levels.
        Equalizer equalizer = ReflectionHelpers.getField(fragment, "equalizer");

        List<SeekBar> sliders = new ArrayList<>();
        collect(fragment.getDialog().getWindow().getDecorView(), sliders);
        assertEquals(equalizer.getNumberOfBands(), sliders.size());
        short min = equalizer.getBandLevelRange()[0];
        // Robolectric's equalizer has the level range 0..0, so the slider is moved through its listener;
        // a band that was never set can't be read back there
        SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(sliders.get(1), "mOnSeekBarChangeListener");
        // Progress 0 from the user is expected to map to the lowest level of the range.
        listener.onProgressChanged(sliders.get(1), 0, true);
        assertEquals(min, equalizer.getBandLevel((short) 1));
    }

    /**
     * Walks the view tree depth first and gathers every SeekBar, so the count holds however deep
     * the dialog nests its rows.
     */
    private static void collect(android.view.View view, List<SeekBar> sliders) {
        if (view instanceof SeekBar) {
            sliders.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sliders);
            }
        }
    }

    @Test
    public void sessionZeroToastsNoSound() throws Exception {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Resetting the shadow AudioManager's session counter to 0 makes the player's session 0,
        // as the next assertion confirms.
        ReflectionHelpers.setField(shadowOf(audio), "audioSessionIdCounter", 0);
        Play_Video_Activity activity = PlayerHost.ready(0);
        assertEquals(0, activity.player.getAudioSessionId());
        activity.equalizerButton.performClick();
        assertEquals("No Sound", ShadowToast.getTextOfLatestToast());
    }
}
