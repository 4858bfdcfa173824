/*
 * Navigates home by setting the shared current-screen state to the main hub.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

internal class ShowMainHub(private val currentScreen: MutableState<AppWorkflowState>) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppWorkflowState.MAIN_HUB
    }
}
