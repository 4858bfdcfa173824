/*
 * Flips the shared zero-lag zapping flag on each call, so two calls restore its earlier value.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

internal class ToggleZeroLagZappingAction(
    private val isZeroLagZappingEnabled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isZeroLagZappingEnabled.value = !isZeroLagZappingEnabled.value
    }
}
