/*
 * Draws the screensaver overlay inside an animated-visibility scope, taking the current theme and
 * vault flag from shared state. Dismissing it runs ResetScreensaverTimer, which hides the overlay
 * and restarts the idle count.
 */
package com.example.iptvplayer

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.iptvplayer.ui.screensaver.AppScreensaverOverlay
import com.example.iptvplayer.ui.theme.AppThemeMode

@Composable
internal fun AnimatedVisibilityScope.ScreensaverOverlayContent(
    activity: MainActivity,
    isScreensaverActive: MutableState<Boolean>,
    currentThemeMode: MutableState<AppThemeMode>,
    isAdultVaultMode: MutableState<Boolean>,
) {
    AppScreensaverOverlay(
        onDismiss = ResetScreensaverTimer(activity, isScreensaverActive),
        themeMode = currentThemeMode.value,
        isVaultMode = isAdultVaultMode.value
    )
}
