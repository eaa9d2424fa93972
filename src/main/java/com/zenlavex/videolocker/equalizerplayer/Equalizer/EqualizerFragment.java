/*
 * Builds a dialog of sliders that set the band levels of an equalizer attached to the audio
 * session passed in the fragment arguments. The Builder packs the accent colour and session id
 * into the argument bundle, and onCreateDialog reads them back, so the dialog needs the arguments
 * the Builder sets. The two static fields are shared by every instance of the fragment. The
 * equalizer is created or replaced only in onCreateDialog, and each slider's listener writes
 * straight into it.
 */
package com.zenlavex.videolocker.equalizerplayer.Equalizer;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * One slider per band of the equalizer on the player's audio session. A slider's progress is the
 * band's level above the lowest level, in millibels. The equalizer starts flat and outlives the
 * dialog, so its levels keep applying while that session lasts; another session gets a new one.
 */
public class EqualizerFragment extends DialogFragment {
    /**
     * Static so that every fragment instance uses this one equalizer, and it stays alive after the
     * dialog is dismissed.
     */
    private static Equalizer equalizer;
    /**
     * Session the current equalizer was created for; onCreateDialog compares it with the requested
     * session to decide whether to reuse the equalizer.
     */
    private static int equalizerSessionId;

    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int audioSessionId = getArguments().getInt("audioSessionId");
        // A new equalizer is made only when none exists or the session changed; reopening the
        // dialog for the same session shows the levels left from last time.
        if (equalizer == null || equalizerSessionId != audioSessionId) {
            if (equalizer != null) {
                // The old equalizer is released before it is replaced, so its native resources are
                // not kept for a session that is no longer used.
                equalizer.release();
            }
            equalizer = new Equalizer(0, audioSessionId);
            equalizerSessionId = audioSessionId;
            equalizer.setEnabled(true);
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                // Level 0 millibels is no boost or cut, which makes the fresh equalizer flat.
                equalizer.setBandLevel(band, (short) 0);
            }
        }
        int accentColor = getArguments().getInt("accentColor");
        short[] levelRange = equalizer.getBandLevelRange();
        // Sliders cannot go below zero, so each one is shifted by the lowest level. With a range
        // of -1500..1500 the max is 3000, and a level of 0 shows as progress 1500.
        final short lowestLevel = levelRange[0];

        LinearLayout bands = new LinearLayout(getActivity());
        bands.setOrientation(LinearLayout.VERTICAL);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // A final copy of the loop counter, so the anonymous listener captures this band and
            // not the changing variable.
            final short thisBand = band;
            TextView frequency = new TextView(getActivity());
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; for example, 60000
            // shows as "60 Hz".
            frequency.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            SeekBar level = new SeekBar(getActivity());
            level.setMax(levelRange[1] - lowestLevel);
            level.setProgress(equalizer.getBandLevel(band) - lowestLevel);
            level.getProgressDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            level.getThumb().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            // The listener is attached after setProgress, so placing the slider at its current
            // level does not write that level back.
            level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Reverses the offset: progress 1500 with a lowest level of -1500 sets 0 mB.
                    // fromUser is ignored, so programmatic progress changes apply as well.
                    equalizer.setBandLevel(thisBand, (short) (lowestLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(frequency);
            bands.addView(level);
        }
        return new AlertDialog.Builder(getActivity()).setTitle("Equalizer").setView(bands).create();
    }

    public static class Builder {
        private int accentColor;
        private int audioSessionId;

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder setAudioSessionId(int audioSessionId) {
            this.audioSessionId = audioSessionId;
            return this;
        }

        public EqualizerFragment build() {
            Bundle arguments = new Bundle();
            // Keys must match the getInt calls in onCreateDialog; a setter left uncalled stores 0.
            arguments.putInt("accentColor", accentColor);
            arguments.putInt("audioSessionId", audioSessionId);
            EqualizerFragment fragment = new EqualizerFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
