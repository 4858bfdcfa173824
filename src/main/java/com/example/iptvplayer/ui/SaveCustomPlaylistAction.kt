/*
 * Persists the four custom provider fields from Compose state, trimmed, and marks the custom
 * playlist as active when called. It also zeroes the EPG sync timestamp, shows a toast, then
 * passes the same trimmed values to the provider callback in the order server URL, username,
 * password, M3U URL.
 */
package com.example.iptvplayer.ui

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.MutableState

class SaveCustomPlaylistAction(private val sharedPrefs: SharedPreferences, private val context: Context, private val onAddProvider: (String, String, String, String) -> Unit, private val customServerUrl: MutableState<String>, private val customUsername: MutableState<String>, private val customPassword: MutableState<String>, private val customM3uUrl: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Whitespace-only input is stored as an empty string, for example "  " becomes "", and
        // blank fields are saved as they are.
        sharedPrefs.edit()
            .putString("saved_custom_portal_url", customServerUrl.value.trim())
            .putString("saved_custom_username", customUsername.value.trim())
            .putString("saved_custom_password", customPassword.value.trim())
            .putString("saved_custom_m3u_url", customM3uUrl.value.trim())
            .putBoolean("is_using_custom_playlist", true)
            .putLong("last_epg_sync_timestamp", 0L)
            .apply()

        Toast.makeText(context, "Custom Playlist Saved. Connecting...", Toast.LENGTH_LONG).show()
        // Sends the values as they are saved, trimmed.
        onAddProvider.invoke(customServerUrl.value.trim(), customUsername.value.trim(), customPassword.value.trim(), customM3uUrl.value.trim())
    }
}
