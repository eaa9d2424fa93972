/*
 * Writes a logcat line under one tag for each callback it overrides, at debug level for events and
 * at error level with the exception for failures. It only reads: the track selector passed in is
 * queried for its current mapping when tracks change, and nothing on the player is altered.
 * Because it implements each of these listener types, one instance can be registered with the
 * player, its analytics, its metadata output, and the media source and DRM event dispatchers.
 */
package com.zenlavex.videolocker.equalizerplayer.player;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * Logs what the player, its audio and video renderers, its metadata output, its media sources and
 * their DRM sessions report.
 */
public class PlayerEventListener implements Player.EventListener, AnalyticsListener, MetadataOutput,
        MediaSourceEventListener, DrmSessionEventListener {
    /**
     * One tag for every line, so a single logcat filter shows all of them.
     */
    private static final String TAG = "PlayerEventListener";

    /**
     * Used only to read the mapped track info in onTracksChanged.
     */
    private final DefaultTrackSelector trackSelector;

    public PlayerEventListener(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is one of Player's STATE_ constants, logged as its raw number.
        Log.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Logs the failure with its stack trace; playback is not retried here.
        Log.e(TAG, "playerFailed", e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Null before the selector has mapped any tracks; in that case nothing is logged.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        // Writes one line per renderer, group and track. For example, two renderers that each have
        // one group of three tracks give six lines.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
            for (int g = 0; g < groups.length; g++) {
                for (int t = 0; t < groups.get(g).length; t++) {
                    // The support value is the renderer's format-support flag for that track,
                    // logged as a raw int.
                    Log.d(TAG, "renderer " + i + " track " + Format.toLogString(groups.get(g).getFormat(t))
                            + " support " + mappedTrackInfo.getTrackSupport(i, g, t));
                }
            }
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Log.d(TAG, "metadata " + metadata);
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        Log.d(TAG, "audioDecoderInitialized " + decoderName);
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        Log.d(TAG, "videoDecoderInitialized " + decoderName);
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // droppedFrames is the count reported for this interval (elapsedMs), not a running total.
        Log.d(TAG, "droppedFrames " + droppedFrames);
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Logs the URI that failed to load; wasCanceled is not checked, so canceled loads are
        // logged as errors too.
        Log.e(TAG, "loadError " + loadEventInfo.uri, error);
    }

    @Override
    public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(TAG, "drmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
        // Logs the DRM failure at error level with the exception attached.
        Log.e(TAG, "drmSessionManagerError", error);
    }
}
