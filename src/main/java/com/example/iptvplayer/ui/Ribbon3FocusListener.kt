/*
 * Mirrors the ribbon's focus into shared state and stamps the time whenever the ribbon gains
 * focus.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class Ribbon3FocusListener(
    private val isRibbon3Focused: MutableState<Boolean>,
    private val lastRibbon3InteractTime: MutableLongState
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        isRibbon3Focused.value = focusState.hasFocus
        // Losing focus leaves the last timestamp untouched, so it records the most recent gain of
        // focus.
        if (focusState.hasFocus) {
            lastRibbon3InteractTime.longValue = System.currentTimeMillis()
        }
    }
}
