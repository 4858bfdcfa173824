/*
 * Copies each focus change into shared state and records the current time whenever focus is
 * gained.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class LogoRibbonFocusListener(
    private val isFocused: MutableState<Boolean>,
    private val lastInteractTime: MutableLongState
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        isFocused.value = focusState.hasFocus
        // Losing focus leaves the previous timestamp unchanged.
        if (focusState.hasFocus) {
            lastInteractTime.longValue = System.currentTimeMillis()
        }
    }
}
