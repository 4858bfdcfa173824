/*
 * Shared click handler that does nothing when invoked.
 */
package com.example.iptvplayer.ui

internal object MoviesAndSeriesScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
