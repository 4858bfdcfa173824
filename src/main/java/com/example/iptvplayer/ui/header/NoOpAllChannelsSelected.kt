/*
 * Parameterless function object whose invoke returns immediately without any effect.
 */
package com.example.iptvplayer.ui.header

internal object NoOpAllChannelsSelected : () -> Unit { override fun invoke() {  } }
