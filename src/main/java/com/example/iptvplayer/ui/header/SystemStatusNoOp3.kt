package com.example.iptvplayer.ui.header

/**
 * Invoking this has no effect; it only satisfies a () -> Unit slot.
 */
internal object SystemStatusNoOp3 : () -> Unit { override fun invoke() {  } }
