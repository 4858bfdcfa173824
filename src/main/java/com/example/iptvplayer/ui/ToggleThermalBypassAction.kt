/*
 * Flips the shared thermal bypass flag on each call, alternating it between enabled and disabled.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

internal class ToggleThermalBypassAction(
    private val isThermalBypassEnabled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isThermalBypassEnabled.value = !isThermalBypassEnabled.value
    }
}
