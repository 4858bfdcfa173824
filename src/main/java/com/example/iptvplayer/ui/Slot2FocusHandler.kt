package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Specialized function class for handling slot2 focus changes.
 */
class Slot2FocusHandler(
    private val isSlot2Focused: MutableState<Boolean>
) : (FocusState) -> Unit {
    /**
     * isFocused is true only while this node itself holds focus, not one of its children.
     */
    override fun invoke(state: FocusState) {
        isSlot2Focused.value = state.isFocused
    }
}
