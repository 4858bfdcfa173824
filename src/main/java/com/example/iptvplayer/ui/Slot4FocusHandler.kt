package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Specialized function class for handling slot4 focus changes.
 */
class Slot4FocusHandler(
    private val isSlot4Focused: MutableState<Boolean>
) : (FocusState) -> Unit {
    /**
     * Writes on every focus event, including repeats, with the current isFocused value.
     */
    override fun invoke(state: FocusState) {
        isSlot4Focused.value = state.isFocused
    }
}
