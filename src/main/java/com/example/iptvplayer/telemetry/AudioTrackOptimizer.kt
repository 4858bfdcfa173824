/*
 * When the packet loss rate is above 0.15, this replaces any audio override on the player with one
 * that pins a single track from the first audio group: the lowest-bitrate track with at most two
 * channels. At 0.15 or below it changes nothing, and any earlier override stays in place.
 */
package com.example.iptvplayer.telemetry

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer

class AudioTrackOptimizer(private val player: ExoPlayer) {

    fun optimizeAudioTracks(tracks: Tracks, packetLossRate: Double) {
        // Only the first audio group is looked at; if there is no audio group, the call returns
        // and makes no change.
        val audioGroup = tracks.groups.find { it.type == C.TRACK_TYPE_AUDIO } ?: return
        if (packetLossRate > 0.15) {
            var bestTrackIndex = 0
            var lowestBitrate = Int.MAX_VALUE
            for (i in 0 until audioGroup.length) {
                val format = audioGroup.getTrackFormat(i)
                // If no track has two channels or fewer, index 0 is chosen anyway. A track of
                // unknown bitrate is never taken for the lowest.
                if (format.bitrate != Format.NO_VALUE && format.bitrate < lowestBitrate && format.channelCount <= 2) {
                    lowestBitrate = format.bitrate
                    bestTrackIndex = i
                }
            }
            // Audio overrides are cleared before this one is added, so only this one remains.
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .addOverride(TrackSelectionOverride(audioGroup.mediaTrackGroup, bestTrackIndex))
                .build()
        }
    }
}
