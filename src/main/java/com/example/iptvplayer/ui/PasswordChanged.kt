/*
 * Copies each edited password text into Compose state as typed, without trimming, so reads see it
 * unchanged.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

class PasswordChanged(private val customPassword: MutableState<String>) : (String) -> Unit {
    override fun invoke(password: String) {
        customPassword.value = password
    }
}
