/*
 * Navigates by setting the shared current-screen state to the settings screen.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

internal class OpenSettings(private val currentScreen: MutableState<AppWorkflowState>) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppWorkflowState.SETTINGS
    }
}
