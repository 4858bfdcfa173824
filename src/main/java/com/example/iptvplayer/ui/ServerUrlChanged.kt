/*
 * Writes each new server URL text into Compose state as typed, without trimming it.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

class ServerUrlChanged(private val customServerUrl: MutableState<String>) : (String) -> Unit {
    override fun invoke(url: String) {
        customServerUrl.value = url
    }
}
