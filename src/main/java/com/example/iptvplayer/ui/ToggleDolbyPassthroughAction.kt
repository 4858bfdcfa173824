package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

/**
 * Click handler. Each call inverts isDolbyPassthroughEnabled, so two calls restore it.
 */
private class ToggleDolbyPassthroughAction(
    private val isDolbyPassthroughEnabled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isDolbyPassthroughEnabled.value = !isDolbyPassthroughEnabled.value
    }
}
