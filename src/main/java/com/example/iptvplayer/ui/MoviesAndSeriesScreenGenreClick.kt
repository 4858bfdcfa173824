/*
 * Click handler that stores its fixed key into the shared selected-genre state when invoked.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

internal class MoviesAndSeriesScreenGenreClick(
    private val key: String,
    private val selectedGenre: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedGenre.value = key
    }
}
