package com.example.iptvplayer

import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.ui.AppUiMode
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.SyncStreamColors

/**
 * Root content of the activity. It fills the window and passes every argument unchanged to the nav
 * host, which chooses the screen from currentScreen.
 */
@Composable
fun MainActivityContent(
    themeColors: SyncStreamColors,
    channelDao: ChannelDao,
    isCustom: Boolean,
    customM3u: String,
    customPortal: String,
    customUser: String,
    customPass: String,
    savedUser: String,
    savedPass: String,
    hasValidCredentials: Boolean,
    activity: MainActivity,
    currentScreen: MutableState<AppWorkflowState>,
    sharedPrefs: SharedPreferences,
    uiMode: MutableState<AppUiMode>,
    currentThemeMode: MutableState<AppThemeMode>,
    isScreensaverActive: MutableState<Boolean>,
) {
    // Paints the theme background across the whole window, so any screen without its own
    // background shows this color.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = themeColors.background,
    ) {
        MainActivityNavHost(
            channelDao = channelDao,
            isCustom = isCustom,
            customM3u = customM3u,
            customPortal = customPortal,
            customUser = customUser,
            customPass = customPass,
            savedUser = savedUser,
            savedPass = savedPass,
            hasValidCredentials = hasValidCredentials,
            activity = activity,
            currentScreen = currentScreen,
            sharedPrefs = sharedPrefs,
            uiMode = uiMode,
            currentThemeMode = currentThemeMode,
            isScreensaverActive = isScreensaverActive,
        )
    }
}
