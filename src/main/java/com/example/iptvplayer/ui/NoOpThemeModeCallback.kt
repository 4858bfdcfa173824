/*
 * Theme mode callback that ignores the mode it receives.
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.ui.theme.AppThemeMode

internal object NoOpThemeModeCallback : (AppThemeMode) -> Unit {
    override fun invoke(mode: AppThemeMode) {
    }
}
