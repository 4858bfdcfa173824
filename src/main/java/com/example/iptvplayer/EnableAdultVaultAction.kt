/*
 * Turns adult vault mode on and sends the shared current screen to the main hub, the same steps as
 * AdultVaultHubAction.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

class EnableAdultVaultAction(
    private val isAdultVaultMode: MutableState<Boolean>,
    private val currentScreen: MutableState<AppWorkflowState>
) : () -> Unit {
    override operator fun invoke() {
        isAdultVaultMode.value = true
        currentScreen.value = AppWorkflowState.MAIN_HUB
    }
}
