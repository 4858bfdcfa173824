package com.example.iptvplayer

import androidx.compose.runtime.MutableState

/**
 * Back action for the player. If the player itself was the previous screen, this opens the main
 * hub instead.
 */
internal class ReturnFromPlayer(
    private val previousScreen: MutableState<AppWorkflowState>,
    private val currentScreen: MutableState<AppWorkflowState>,
) : () -> Unit {
    override fun invoke() {
        // Go back to the screen shown before the player, never to the player itself.
        currentScreen.value =
            previousScreen.value.takeIf { it != AppWorkflowState.FULLSCREEN_PLAYER } ?: AppWorkflowState.MAIN_HUB
    }
}
