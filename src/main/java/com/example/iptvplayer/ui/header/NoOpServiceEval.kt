/*
 * Shared stateless function object; its invoke does no work and returns.
 */
package com.example.iptvplayer.ui.header

internal object NoOpServiceEval : () -> Unit { override fun invoke() {  } }
