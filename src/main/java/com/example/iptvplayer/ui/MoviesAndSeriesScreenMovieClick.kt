/*
 * Click handler that passes its stored channel entity to the movie-selected callback when invoked.
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

internal class MoviesAndSeriesScreenMovieClick(
    private val onMovieSelected: (ChannelEntity) -> Unit,
    private val item: ChannelEntity,
) : () -> Unit {
    override fun invoke() {
        onMovieSelected(item)
    }
}
