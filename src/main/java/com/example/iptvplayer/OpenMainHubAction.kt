package com.example.iptvplayer

import androidx.compose.runtime.MutableState

// 8. Open Main Hub
class OpenMainHubAction(
    private val currentScreen: MutableState<AppWorkflowState>
) : () -> Unit {
    override operator fun invoke() {
        currentScreen.value = AppWorkflowState.MAIN_HUB
    }
}
