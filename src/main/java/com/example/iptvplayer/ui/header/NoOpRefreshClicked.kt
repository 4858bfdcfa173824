/*
 * Zero-argument callback object; each invocation returns at once with no effect.
 */
package com.example.iptvplayer.ui.header

internal object NoOpRefreshClicked : () -> Unit { override fun invoke() {  } }
