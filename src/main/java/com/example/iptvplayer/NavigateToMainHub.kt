/*
 * A no-argument callback that switches the shared screen state to the main hub.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

internal class NavigateToMainHub(
    private val currentScreen: MutableState<AppWorkflowState>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppWorkflowState.MAIN_HUB
    }
}
