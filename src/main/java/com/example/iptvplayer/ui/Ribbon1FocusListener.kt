package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class Ribbon1FocusListener(
    private val isRibbon1Focused: MutableState<Boolean>,
    private val lastRibbon1InteractTime: MutableLongState
) : (FocusState) -> Unit {
    /**
     * The time is stamped only on gaining focus; losing focus keeps the last stamp.
     */
    override fun invoke(focusState: FocusState) {
        isRibbon1Focused.value = focusState.hasFocus
        if (focusState.hasFocus) {
            lastRibbon1InteractTime.longValue = System.currentTimeMillis()
        }
    }
}
