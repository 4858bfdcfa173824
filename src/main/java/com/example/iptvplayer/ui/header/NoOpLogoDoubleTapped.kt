/*
 * Function object taking no arguments; invoking it performs no action whatsoever.
 */
package com.example.iptvplayer.ui.header

internal object NoOpLogoDoubleTapped : () -> Unit { override fun invoke() {  } }
