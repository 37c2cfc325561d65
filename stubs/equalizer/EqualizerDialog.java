/*
 * Stand-in for an outside equalizer dialog that no registry serves. It has what the player screen
 * sets: the colours backgroundColor, textColor and sliderColor, and the audio session audioSessionId.
 * It builds android.media.audiofx.Equalizer on that session and shows one slider per band.
 */
package equalizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class EqualizerDialog extends DialogFragment {
    public static int backgroundColor, textColor, sliderColor;
    public int audioSessionId;
    private Equalizer equalizer;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        equalizer = new Equalizer(0, audioSessionId);
        equalizer.setEnabled(true);
        short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        LinearLayout bands = new LinearLayout(getContext());
        bands.setOrientation(LinearLayout.VERTICAL);
        bands.setBackgroundColor(backgroundColor);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            final short b = band;
            TextView label = new TextView(getContext());
            label.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            label.setTextColor(textColor);
            SeekBar slider = new SeekBar(getContext());
            slider.setMax(maxLevel - minLevel);
            slider.setProgress(-minLevel);
            slider.setProgressTintList(ColorStateList.valueOf(sliderColor));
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
