/*
 * Focus callback that copies the node's isFocused flag into the given Boolean state on every focus
 * change.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class MoviesAndSeriesScreenFocusChanged(
    private val state: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        state.value = focusState.isFocused
    }
}
