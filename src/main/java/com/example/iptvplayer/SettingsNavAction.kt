package com.example.iptvplayer

import androidx.compose.runtime.MutableState

// 12. Settings Navigation
class SettingsNavAction(
    private val currentScreen: MutableState<AppWorkflowState>
) : () -> Unit {
    override operator fun invoke() {
        currentScreen.value = AppWorkflowState.SETTINGS
    }
}
