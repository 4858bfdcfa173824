/*
 * Copies a node's own focus into a shared Boolean; isFocused ignores focus held by children, so
 * only the chip itself counts.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class AdaptiveChannelDirectoryChipFocusListener(
    private val chipFocused: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        chipFocused.value = state.isFocused
    }
}
