/*
 * Writes each new M3U URL text into Compose state as typed, untrimmed; trimming happens on save.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

class M3uUrlChanged(private val customM3uUrl: MutableState<String>) : (String) -> Unit {
    override fun invoke(url: String) {
        customM3uUrl.value = url
    }
}
