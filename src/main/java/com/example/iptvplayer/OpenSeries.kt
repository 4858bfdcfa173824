/*
 * Navigates by setting the shared current-screen state to the series list.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

internal class OpenSeries(private val currentScreen: MutableState<AppWorkflowState>) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppWorkflowState.SERIES
    }
}
