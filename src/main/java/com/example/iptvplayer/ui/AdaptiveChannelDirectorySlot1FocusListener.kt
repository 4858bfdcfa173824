/*
 * Records in shared Boolean state whether the slot's own node holds focus; isFocused ignores focus
 * held by its children.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class AdaptiveChannelDirectorySlot1FocusListener(
    private val slot1Focused: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        slot1Focused.value = state.isFocused
    }
}
