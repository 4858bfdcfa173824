package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

/**
 * Stores each edit as typed, untrimmed; trimming happens only when the playlist is saved.
 */
class UsernameChanged(private val customUsername: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        customUsername.value = p1
    }
}
