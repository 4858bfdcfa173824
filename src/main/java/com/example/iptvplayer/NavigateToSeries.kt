/*
 * A no-argument callback that switches the shared screen state to the series screen.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

internal class NavigateToSeries(
    private val currentScreen: MutableState<AppWorkflowState>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppWorkflowState.SERIES
    }
}
