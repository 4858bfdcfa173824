/*
 * Singleton of type () -> Unit whose invoke has no effect at all.
 */
package com.example.iptvplayer.ui

// No-op callback.
internal object NoOpSettingsSelected : () -> Unit {
    override fun invoke() = Unit
}
