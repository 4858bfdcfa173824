/*
 * A click handler that writes its category key into the shared selection state, which recomposes
 * everything that reads that state.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

internal class AdaptiveChannelDirectorySelectCategoryAction(
    private val catKey: String,
    private val selectedCategoryState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCategoryState.value = catKey
    }
}
