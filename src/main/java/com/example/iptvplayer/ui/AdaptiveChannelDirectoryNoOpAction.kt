/*
 * An empty no-argument callback for a handler that must exist but should have no effect.
 */
package com.example.iptvplayer.ui

internal object AdaptiveChannelDirectoryNoOpAction : () -> Unit {
    override fun invoke() {}
}
