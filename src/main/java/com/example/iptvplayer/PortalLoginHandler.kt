/*
 * Turns login form input into a playlist URL, then moves the app to the loading screen, or back to
 * the login screen when no URL can be built. The stored EPG sync timestamp is reset first, on
 * every attempt.
 */
package com.example.iptvplayer

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class PortalLoginHandler(
    private val sharedPrefs: SharedPreferences,
    private val targetedPlaylistUrl: MutableState<String>,
    private val currentScreen: MutableState<AppWorkflowState>
) : (String, String, String, String) -> Unit {
    override fun invoke(portal: String, user: String, pass: String, m3u: String) {
        // Runs before any input is checked, so the timestamp is zeroed even when the attempt ends
        // on the login screen.
        sharedPrefs.edit().putLong("last_epg_sync_timestamp", 0L).apply()

        // A typed M3U URL wins, then all three portal fields, then the saved credentials. For
        // example, a portal and user with a blank password falls through to the saved credentials,
        // and the typed portal is ignored.
        val m3uUrl = when {
            m3u.isNotBlank() -> m3u
            portal.isNotBlank() && user.isNotBlank() && pass.isNotBlank() -> {
                portalPlaylistUrl(portal, user, pass)
            }
            else -> {
                // Fall back to the stored credentials on the default portal
                val savedUser = sharedPrefs.getString("saved_username", "") ?: ""
                val savedPass = sharedPrefs.getString("saved_password", "") ?: ""
                // Both saved values must be non-blank, otherwise the empty result sends the user
                // back to LOGIN below.
                if (savedUser.isNotBlank() && savedPass.isNotBlank()) {
                    portalPlaylistUrl("http://iptv-portal.example", savedUser, savedPass)
                } else ""
            }
        }

        // The target URL is set before the screen switch, so the loading screen already sees it.
        if (m3uUrl.isNotBlank()) {
            targetedPlaylistUrl.value = m3uUrl
            currentScreen.value = AppWorkflowState.RECOMPILING_LOADER
        } else {
            currentScreen.value = AppWorkflowState.LOGIN
        }
    }
}

/** The M3U playlist URL of a portal login; the credentials are URL-encoded, so any character reaches the portal as typed. */
internal fun portalPlaylistUrl(portal: String, user: String, pass: String) =
    "${portal.trimEnd('/')}/get.php?username=${java.net.URLEncoder.encode(user, "UTF-8")}&password=${java.net.URLEncoder.encode(pass, "UTF-8")}&type=m3u_plus&output=ts"
