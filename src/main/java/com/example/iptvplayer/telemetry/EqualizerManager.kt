/*
 * Holds one Android Equalizer tied to an audio session. The band-setting calls convert decibels to
 * clamped millibels and write them to it, and they return without effect before a successful
 * initialize or after release, because no equalizer is held. Errors from the platform are logged
 * and never rethrown.
 */
package com.example.iptvplayer.telemetry

import android.media.audiofx.Equalizer
import android.util.Log

class EqualizerManager {
    private var equalizer: Equalizer? = null
    private var isInitialized = false

    fun initialize(audioSessionId: Int) {
        // A session id of zero or below returns before the release, so any existing equalizer
        // stays active.
        if (audioSessionId <= 0) return
        try {
            release() // Release cũ nếu có
            equalizer = Equalizer(0, audioSessionId).apply {
                enabled = true
            }
            isInitialized = true
            Log.d("SyncStream_EQ", "Real Hardware Equalizer initialized for AudioSession: $audioSessionId")
        } catch (e: Exception) {
            Log.e("SyncStream_EQ", "Failed to initialize Equalizer: ${e.message}")
        }
    }

    fun setBandGain(bandIndex: Int, gainDb: Float) {
        val eq = equalizer ?: return
        try {
            // Bands past the device's count are skipped without a log entry, so a ten-value preset
            // on a five-band device sets only bands 0–4.
            if (bandIndex < eq.numberOfBands) {
                // Gain của Android là tính bằng mB (milli-Bel). -1200 đến +1200. (-12dB đến +12dB)
                val gainMb = (gainDb * 100).toInt().coerceIn(-1200, 1200)
                // For example, 7.5 dB gives 750 mB, and 15 dB gives 1500, which is clamped to
                // 1200.
                eq.setBandLevel(bandIndex.toShort(), gainMb.toShort())
                Log.d("SyncStream_EQ", "Band $bandIndex set to ${gainDb}dB ($gainMb mB)")
            }
        } catch (e: Exception) {
            Log.e("SyncStream_EQ", "Error setting band gain: ${e.message}")
        }
    }

    fun setBandLevels(levels: FloatArray) {
        levels.forEachIndexed { index, gain ->
            setBandGain(index, gain)
        }
    }

    fun applyPreset(presetName: String) {
        // The match is exact and case-sensitive, so an unrecognised name applies the flat curve.
        // Each value i goes to band i.
        val gains = when (presetName) {
            "Deep Bass" -> floatArrayOf(10f, 8f, 6f, 4f, 2f, 0f, -2f, -2f, -4f, -4f)
            "High Atmos" -> floatArrayOf(2f, 1f, 3f, 5f, 7f, 9f, 8f, 6f, 4f, 2f)
            "Voice Clarity" -> floatArrayOf(0f, 2f, 4f, 6f, 8f, 5f, 3f, 1f, 0f, 2f)
            "Movie Theater" -> floatArrayOf(4f, 3f, 2f, 4f, 6f, 6f, 5f, 4f, 3f, 2f)
            "Long Wave" -> floatArrayOf(6f, 4f, 2f, 0f, -2f, -4f, -2f, 0f, 2f, 4f)
            else -> floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f) // Flat / None
        }
        gains.forEachIndexed { index, gain ->
            setBandGain(index, gain)
        }
    }

    fun release() {
        try {
            equalizer?.enabled = false
            equalizer?.release()
            equalizer = null
            isInitialized = false
        } catch (e: Exception) {
            Log.e("SyncStream_EQ", "Error releasing equalizer: ${e.message}")
        }
    }
}
