/*
 * Writes each new username text into Compose state as typed, without trimming it.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

class UsernameChanged(private val customUsername: MutableState<String>) : (String) -> Unit {
    override fun invoke(username: String) {
        customUsername.value = username
    }
}
