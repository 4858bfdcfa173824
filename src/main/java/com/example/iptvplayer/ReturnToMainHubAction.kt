package com.example.iptvplayer

import androidx.compose.runtime.MutableState

// 10. Go to Main Hub
class ReturnToMainHubAction(
    private val currentScreen: MutableState<AppWorkflowState>
) : () -> Unit {
    override operator fun invoke() {
        currentScreen.value = AppWorkflowState.MAIN_HUB
    }
}
