package com.example.iptvplayer.ui.header

/**
 * Does nothing when invoked; returns Unit with no side effects.
 */
private object SystemStatusNoOp1 : () -> Unit { override fun invoke() {  } }
