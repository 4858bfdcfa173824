/*
 * Moves the app from login to the main hub once some items are counted and the credentials are
 * valid.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AutoNavigateToHub(
    private val hasValidCredentials: Boolean,
    private val totalCount: State<Int>,
    private val currentScreen: MutableState<AppWorkflowState>
) {
    suspend operator fun invoke() {
        if (totalCount.value > 0 && hasValidCredentials) {
            // Only redirects from LOGIN; any other current screen is left as it is.
            if (currentScreen.value == AppWorkflowState.LOGIN) {
                currentScreen.value = AppWorkflowState.MAIN_HUB
            }
        }
    }
}
