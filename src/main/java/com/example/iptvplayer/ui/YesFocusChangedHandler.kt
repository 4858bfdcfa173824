/*
 * Focus-change callback that copies whether its element is focused into the given state, in the
 * form YesButtonText reads for its color.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class YesFocusChangedHandler(
    private val isYesFocused: MutableState<Boolean>
) : (FocusState) -> Unit {
    override operator fun invoke(focusState: FocusState) {
        isYesFocused.value = focusState.isFocused
    }
}
