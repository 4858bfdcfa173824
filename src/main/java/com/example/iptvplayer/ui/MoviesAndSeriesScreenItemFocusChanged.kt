/*
 * Focus callback that writes the current isFocused flag into the given Boolean state each time
 * focus changes.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class MoviesAndSeriesScreenItemFocusChanged(
    private val state: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        state.value = focusState.isFocused
    }
}
