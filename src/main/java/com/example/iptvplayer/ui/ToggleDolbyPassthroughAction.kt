/*
 * Flips the shared Dolby passthrough flag on each call, so repeated calls alternate between on and
 * off.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

internal class ToggleDolbyPassthroughAction(
    private val isDolbyPassthroughEnabled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isDolbyPassthroughEnabled.value = !isDolbyPassthroughEnabled.value
    }
}
