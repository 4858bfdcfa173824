/*
 * Handles a login submit: trims the input, saves the credentials, builds the portal playlist URL,
 * clears the ribbon cache and sends the app to the recompiling loader.
 */
package com.example.iptvplayer

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.iptvplayer.ui.RibbonCache

// Save Credentials & Login
class LoginSubmitHandler(
    private val sharedPrefs: SharedPreferences,
    private val targetedPlaylistUrl: MutableState<String>,
    private val currentScreen: MutableState<AppWorkflowState>
) : (String, String) -> Unit {
    override operator fun invoke(username: String, pass: String) {
        val trimmedUser = username.trim()
        val trimmedPass = pass.trim()
        // If either value is blank after trimming, nothing happens: nothing is saved, the cache is
        // kept and the screen does not change.
        if (trimmedUser.isNotBlank() && trimmedPass.isNotBlank()) {
            // Saving also sets the custom-playlist flag to false.
            sharedPrefs.edit().putString("saved_username", trimmedUser).putString("saved_password", trimmedPass).putBoolean("is_using_custom_playlist", false).apply()
            targetedPlaylistUrl.value = portalPlaylistUrl("http://iptv-portal.example", trimmedUser, trimmedPass)
            RibbonCache.clear()
            currentScreen.value = AppWorkflowState.RECOMPILING_LOADER
        }
    }
}
