/*
 * Mirrors each focus event's isFocused flag into the given mutable state, so readers recompose.
 */
package com.example.iptvplayer.ui.header

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class CustomContactFocusHandler(private val isFocused: MutableState<Boolean>) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        isFocused.value = it.isFocused
    }
}
