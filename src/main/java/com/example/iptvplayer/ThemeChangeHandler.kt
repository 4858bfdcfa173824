/*
 * Applies a chosen theme to the shared state right away and stores it in shared preferences under
 * the enum constant's name.
 */
package com.example.iptvplayer

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.iptvplayer.ui.theme.AppThemeMode

internal class ThemeChangeHandler(
    private val sharedPrefs: SharedPreferences,
    private val currentThemeMode: MutableState<AppThemeMode>
) : (AppThemeMode) -> Unit {
    override fun invoke(newTheme: AppThemeMode) {
        currentThemeMode.value = newTheme
        // apply() writes to disk in the background, so the UI changes before the preference is
        // saved.
        sharedPrefs.edit().putString("selected_app_theme", newTheme.name).apply()
    }
}
