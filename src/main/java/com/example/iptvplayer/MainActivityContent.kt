/*
 * Builds the app's root Compose tree. MainActivityRoot reads theme, login and custom-playlist
 * settings from SharedPreferences once, decides whether a session exists and picks the starting
 * screen. It owns the shared state (screen, theme, UI mode, screensaver flag) and passes it
 * through MainActivityContent into AppNavHost. An activity listener hides the screensaver on any
 * interaction, while a polling loop shows it after idle time.
 */
package com.example.iptvplayer

import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.ui.AppUiMode
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.SyncStreamColors
import com.example.iptvplayer.ui.theme.getThemePaletteColors
import kotlinx.coroutines.delay

/**
 * Fills the screen with the theme background and draws the navigation host; it holds no state of
 * its own.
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
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = themeColors.background,
    ) {
        // The value returned by AppNavHost(...) is invoked at once by the trailing ().
        AppNavHost(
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
        )()
    }
}

/**
 * Its three constructor values are its only inputs; everything else is read from prefs or created
 * with remember on first composition.
 */
internal class MainActivityRoot(
    private val sharedPrefs: SharedPreferences,
    private val activity: MainActivity,
    private val channelDao: ChannelDao
) {
    @Composable
    operator fun invoke() {
                // Read from prefs only on first composition; after that the theme changes only
                // through writes to this state, which is passed down.
                val currentThemeMode = remember { 
                    val savedThemeName = sharedPrefs.getString("selected_app_theme", AppThemeMode.DARK_GRANITE_GOLD_SILVER.name) ?: AppThemeMode.DARK_GRANITE_GOLD_SILVER.name
                    // A saved name with no matching AppThemeMode constant makes valueOf throw, so
                    // the default theme is used instead.
                    val initialTheme = try {
                        AppThemeMode.valueOf(savedThemeName)
                    } catch (e: Exception) {
                        AppThemeMode.DARK_GRANITE_GOLD_SILVER
                    }
                    mutableStateOf(initialTheme) 
                }
                // Not persisted, so each new composition starts in STANDARD.
                val uiMode = remember { mutableStateOf(AppUiMode.STANDARD) }
                
                // Keyed on both values, so the palette is rebuilt only when the theme or UI mode
                // changes.
                val themeColors = remember(currentThemeMode.value, uiMode.value) { 
                    getThemePaletteColors(currentThemeMode.value, uiMode.value) 
                }
                
                // Credentials and playlist settings are captured once, so later edits to prefs
                // leave these values and the session check unchanged for this composition.
                val managedUser = remember {
                    sharedPrefs.getString("saved_username", "") ?: ""
                }
                val managedPass = remember {
                    sharedPrefs.getString("saved_password", "") ?: ""
                }
                val isUsingCustom = remember {
                    sharedPrefs.getBoolean("is_using_custom_playlist", false)
                }
                val customM3u = remember {
                    sharedPrefs.getString("saved_custom_m3u_url", "") ?: ""
                }
                val customPortal = remember {
                    sharedPrefs.getString("saved_custom_portal_url", "") ?: ""
                }
                val customUser = remember {
                    sharedPrefs.getString("saved_custom_username", "") ?: ""
                }
                val customPass = remember {
                    sharedPrefs.getString("saved_custom_password", "") ?: ""
                }
                
                val hasManagedCreds = managedUser.isNotBlank() && managedPass.isNotBlank()
                // A custom playlist counts with an M3U URL alone, or with portal, user and
                // password all set; e.g. a portal and user with a blank password and no M3U gives
                // false.
                val hasCustomCreds = isUsingCustom && (
                        customM3u.isNotBlank() || (customPortal.isNotBlank() && customUser.isNotBlank() && customPass.isNotBlank())
                )
                val hasActiveSession = hasManagedCreds || hasCustomCreds
                
                
                // This is evaluated on every recomposition, but only the first result seeds
                // currentScreen.
                val initialWorkflow = if (hasActiveSession) {
                    AppWorkflowState.MAIN_HUB
                } else {
                    AppWorkflowState.LOGIN
                }
                
                // remember keeps the first value, so a later change in hasActiveSession does not
                // move the user to another screen.
                val currentScreen = remember { mutableStateOf(initialWorkflow) }

                // Held with remember, not saved state, so a recreated activity starts again at
                // the start screen with the vault off.
                val isScreensaverActive = remember { mutableStateOf(false) }

                // Any user interaction dismisses the screensaver
                DisposableEffect(Unit) {
                    // Writes only while the screensaver is showing, so ordinary interactions cause
                    // no state write.
                    val listener: () -> Unit = {
                        if (isScreensaverActive.value) {
                            isScreensaverActive.value = false
                        }
                    }
                    // onDispose removes this same lambda instance, so it stops running once this
                    // tree leaves composition.
                    activity.onUserInteractionCallback.add(listener)
                    onDispose {
                        activity.onUserInteractionCallback.remove(listener)
                    }
                }

                // Show the screensaver after a minute of inactivity outside the player
                LaunchedEffect(Unit) {
                    // Checks run every 2 s and the test is strictly greater than 60000 ms; e.g.
                    // last input at 0 s gives idle exactly 60000 at the 60 s check, so the
                    // screensaver shows at 62 s.
                    delay(2000)
                    while(true) {
                        val idleTime = System.currentTimeMillis() - activity.lastUserActivityTimestamp
                        // The fullscreen player never triggers the screensaver, and one already
                        // showing is left alone.
                        if (currentScreen.value != AppWorkflowState.FULLSCREEN_PLAYER && idleTime > 60000L && !isScreensaverActive.value) {
                            isScreensaverActive.value = true
                        }
                        delay(2000)
                    }
                }

                // Every descendant reads colors and theme from these locals.
                CompositionLocalProvider(LocalSyncStreamColors provides themeColors, LocalAppThemeMode provides currentThemeMode.value) {
                    // Called inside the provider so every screen below reads the current palette
                    // and theme mode.
                    MainActivityContent(
                        themeColors = themeColors,
                        channelDao = channelDao,
                        isCustom = isUsingCustom,
                        customM3u = customM3u,
                        customPortal = customPortal,
                        customUser = customUser,
                        customPass = customPass,
                        savedUser = managedUser,
                        savedPass = managedPass,
                        hasValidCredentials = hasActiveSession,
                        activity = activity,
                        currentScreen = currentScreen,
                        sharedPrefs = sharedPrefs,
                        uiMode = uiMode,
                        currentThemeMode = currentThemeMode,
                        isScreensaverActive = isScreensaverActive,
                    )
                }
    }
}
