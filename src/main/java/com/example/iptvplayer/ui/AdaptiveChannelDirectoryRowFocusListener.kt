/*
 * Mirrors a row's focus into shared state using hasFocus, so focus on any child inside the row
 * also counts as focused.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class AdaptiveChannelDirectoryRowFocusListener(
    private val rowFocused: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        rowFocused.value = state.hasFocus
    }
}
