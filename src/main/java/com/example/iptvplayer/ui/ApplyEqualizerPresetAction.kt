/*
 * Applies a named equalizer preset as a no-argument callback. It records the name in shared state,
 * picks a ten-band table for the four known names, stores it, and pushes it to the equalizer
 * manager.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import com.example.iptvplayer.telemetry.EqualizerManager

internal class ApplyEqualizerPresetAction(
    private val preset: String,
    private val equalizerManager: EqualizerManager,
    private val activeEqPreset: MutableState<String>,
    private val eqBands: MutableState<FloatArray>
) : () -> Unit {
    override fun invoke() {
        activeEqPreset.value = preset

        // Unknown presets keep the current band levels
        val newBands = when (preset) {
            "Bass Boost" -> floatArrayOf(8f, 7f, 5f, 2f, 0f, 0f, 0f, 1f, 2f, 3f)
            "Flat" -> floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            "Voice Clarity" -> floatArrayOf(-2f, 0f, 2f, 5f, 7f, 6f, 4f, 2f, 1f, 0f)
            "Cinema" -> floatArrayOf(6f, 4f, 1f, -1f, 2f, 4f, 5f, 6f, 7f, 8f)
            else -> eqBands.value
        }
        eqBands.value = newBands

        // Reads back the state just written, so the manager gets exactly the array the UI holds,
        // including the unchanged one for unknown names.
        equalizerManager.setBandLevels(eqBands.value)
    }
}
