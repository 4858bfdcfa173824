/*
 * Navigates by setting the shared current-screen state to the movies screen.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

internal class OpenMovies(private val currentScreen: MutableState<AppWorkflowState>) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppWorkflowState.MOVIES
    }
}
