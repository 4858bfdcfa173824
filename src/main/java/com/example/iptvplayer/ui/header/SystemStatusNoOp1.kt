package com.example.iptvplayer.ui.header

/**
 * Does nothing when invoked; returns Unit with no side effects.
 */
internal object SystemStatusNoOp1 : () -> Unit { override fun invoke() {  } }
