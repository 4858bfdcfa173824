/*
 * Flips the shared isAfrEnabled flag on each call, so two calls restore the original value.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

internal class ToggleAfrAction(
    private val isAfrEnabled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isAfrEnabled.value = !isAfrEnabled.value
    }
}
