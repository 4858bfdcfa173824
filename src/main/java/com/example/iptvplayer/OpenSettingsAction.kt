package com.example.iptvplayer

import androidx.compose.runtime.MutableState

// 3. Open Settings
class OpenSettingsAction(
    private val currentScreen: MutableState<AppWorkflowState>
) : () -> Unit {
    override operator fun invoke() {
        currentScreen.value = AppWorkflowState.SETTINGS
    }
}
