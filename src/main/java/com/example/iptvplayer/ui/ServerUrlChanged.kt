package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

/**
 * Stores each edit as typed, untrimmed; trimming happens only when the playlist is saved.
 */
class ServerUrlChanged(private val customServerUrl: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        customServerUrl.value = p1
    }
}
