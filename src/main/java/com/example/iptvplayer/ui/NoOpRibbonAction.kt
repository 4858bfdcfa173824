/*
 * A stateless zero-argument action that does nothing when invoked.
 */
package com.example.iptvplayer.ui

internal object NoOpRibbonAction : () -> Unit {
    override fun invoke() = Unit
}
