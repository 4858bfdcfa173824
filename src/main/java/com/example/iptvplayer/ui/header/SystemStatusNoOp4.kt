package com.example.iptvplayer.ui.header

/**
 * Does nothing when invoked; returns Unit with no side effects.
 */
internal object SystemStatusNoOp4 : () -> Unit { override fun invoke() {  } }
