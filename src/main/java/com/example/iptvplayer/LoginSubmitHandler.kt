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
    override operator fun invoke(ip: String, pass: String) {
        val trimmedIp = ip.trim()
        val trimmedPass = pass.trim()
        if (trimmedIp.isNotBlank() && trimmedPass.isNotBlank()) {
            sharedPrefs.edit().putString("saved_username", trimmedIp).putString("saved_password", trimmedPass).putBoolean("is_using_custom_playlist", false).apply()
            val compiledUrl = "http://iptv-portal.example/get.php?username=${java.net.URLEncoder.encode(trimmedIp, "UTF-8")}&password=${java.net.URLEncoder.encode(trimmedPass, "UTF-8")}&type=m3u_plus&output=ts"
            targetedPlaylistUrl.value = compiledUrl
            RibbonCache.clear()
            currentScreen.value = AppWorkflowState.RECOMPILING_LOADER
        }
    }
}
