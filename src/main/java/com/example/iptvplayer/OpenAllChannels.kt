/*
 * Switches the shared current-screen state to the all-channels list when invoked.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

internal class OpenAllChannels(private val currentScreen: MutableState<AppWorkflowState>) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppWorkflowState.ALL_CHANNELS
    }
}
