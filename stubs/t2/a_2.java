/*
 * Stand-in for an outside equalizer dialog (shrunk name t2.a_2) that no registry serves. It keeps
 * the names the player screen calls: the colours u0 (background), s0 (text) and t0 (sliders), the
 * audio session r0, e0(Bundle) for its arguments and p0(FragmentManager, String) to show it. It
 * builds android.media.audiofx.Equalizer on that session and shows one slider per band.
 */
package t2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class a_2 extends DialogFragment {
    public static int u0, s0, t0;
    public int r0;
    private Equalizer equalizer;

    public void e0(Bundle arguments) {
        setArguments(arguments);
    }

    public void p0(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        equalizer = new Equalizer(0, r0);
        equalizer.setEnabled(true);
        short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        LinearLayout bands = new LinearLayout(getContext());
        bands.setOrientation(LinearLayout.VERTICAL);
        bands.setBackgroundColor(u0);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            final short b = band;
            TextView label = new TextView(getContext());
            label.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            label.setTextColor(s0);
            SeekBar slider = new SeekBar(getContext());
            slider.setMax(maxLevel - minLevel);
            slider.setProgress(-minLevel);
            slider.setProgressTintList(ColorStateList.valueOf(t0));
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    equalizer.setBandLevel(b, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(label);
            bands.addView(slider);
        }
        return new AlertDialog.Builder(getContext()).setTitle("Equalizer").setView(bands).create();
    }

    @Override
    public void onDestroy() {
        if (equalizer != null) {
            equalizer.release();
        }
        super.onDestroy();
    }
}
