/*
 * Singleton click callback that does nothing, usable wherever a () -> Unit is required.
 */
package com.example.iptvplayer.ui

internal object FallbackTileNoOpClick : () -> Unit {
    override fun invoke() {
        // No-op fallback
    }
}
