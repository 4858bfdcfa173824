/*
 * Focus callback that copies hasFocus into shared Compose state and stamps the wall-clock time in
 * milliseconds whenever focus is gained; losing focus leaves the last timestamp untouched.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class Ribbon2FocusHandler(
    private val isRibbon2Focused: MutableState<Boolean>,
    private val lastRibbon2InteractTime: MutableLongState
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        isRibbon2Focused.value = focusState.hasFocus
        if (focusState.hasFocus) {
            lastRibbon2InteractTime.longValue = System.currentTimeMillis()
        }
    }
}
