/*
 * Turns adult vault mode off without changing the current screen.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

class DisableAdultVaultAction(
    private val isAdultVaultMode: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        isAdultVaultMode.value = false
    }
}
