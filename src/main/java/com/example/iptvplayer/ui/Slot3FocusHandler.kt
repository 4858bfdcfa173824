package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Specialized function class for handling slot3 focus changes.
 */
class Slot3FocusHandler(
    private val isSlot3Focused: MutableState<Boolean>
) : (FocusState) -> Unit {
    /**
     * Copies only isFocused, so focus moving into a child clears the flag.
     */
    override fun invoke(state: FocusState) {
        isSlot3Focused.value = state.isFocused
    }
}
