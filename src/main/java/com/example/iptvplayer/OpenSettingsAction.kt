/*
 * Sets the shared current screen to settings, changing no other state.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

class OpenSettingsAction(
    private val currentScreen: MutableState<AppWorkflowState>
) : () -> Unit {
    override operator fun invoke() {
        currentScreen.value = AppWorkflowState.SETTINGS
    }
}
