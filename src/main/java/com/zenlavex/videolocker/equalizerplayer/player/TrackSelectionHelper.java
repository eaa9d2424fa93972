/*
 * Shows one renderer's tracks after two fixed choices and turns the user's pick into new selector
 * parameters. showSelectionDialog reads the selector's current parameters to pre-check the active
 * choice. The click handler builds on those same parameters, so settings made elsewhere on the
 * selector are kept. Only the selector is stored between calls.
 */
package com.zenlavex.videolocker.equalizerplayer.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of one renderer's tracks, with a "Default" and a "Disabled" choice, that applies the
 * choice to the track selector.
 */
public class TrackSelectionHelper {
    /**
     * Both read (to pre-check the current choice) and written (to apply the pick).
     */
    private final DefaultTrackSelector selector;

    /**
     * The adaptive factory is the one the selector was built with: the selector adapts within a
     * chosen track group by itself.
     */
    public TrackSelectionHelper(DefaultTrackSelector selector, ExoTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
    }

    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappingTrackSelector.MappedTrackInfo trackInfo, final int rendererIndex) {
        final TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
        DefaultTrackSelector.Parameters parameters = selector.getParameters();
        // Null when this renderer has no track forced for these groups.
        DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(rendererIndex, trackGroups);
        DefaultTrackNameProvider trackNames = new DefaultTrackNameProvider(activity.getResources());
        // Each track is kept as {group index, track index}; its choice sits two rows lower.
        final List<int[]> tracks = new ArrayList<>();
        List<CharSequence> choices = new ArrayList<>();
        choices.add("Default");
        choices.add("Disabled");
        // The pre-check starts at Disabled (1) or Default (0); a matching override below replaces
        // it.
        int checked = parameters.getRendererDisabled(rendererIndex) ? 1 : 0;
        for (int group = 0; group < trackGroups.length; group++) {
            for (int track = 0; track < trackGroups.get(group).length; track++) {
                // The row about to be added is at index choices.size(). With an override on group
                // 0, track 1, the check lands on row 3: two fixed rows plus track 0.
                if (override != null && override.groupIndex == group && override.containsTrack(track)) {
                    checked = choices.size();
                }
                tracks.add(new int[]{group, track});
                choices.add(trackNames.getTrackName(trackGroups.get(group).getFormat(track)));
            }
        }
        new AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(choices.toArray(new CharSequence[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DefaultTrackSelector.ParametersBuilder builder = selector.buildUponParameters()
                                .clearSelectionOverrides(rendererIndex)
                                .setRendererDisabled(rendererIndex, which == 1);
                        if (which > 1) {
                            // Subtracts the two fixed rows, so row 3 maps to tracks[1].
                            int[] track = tracks.get(which - 2);
                            builder.setSelectionOverride(rendererIndex, trackGroups,
                                    new DefaultTrackSelector.SelectionOverride(track[0], track[1]));
                        }
                        // Setting parameters makes the selector pick tracks again, so the choice
                        // applies to the running player.
                        selector.setParameters(builder);
                        dialog.dismiss();
                    }
                }).show();
    }
}
