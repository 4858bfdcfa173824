package com.example.iptvplayer

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.ui.AppUiMode
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.getThemePaletteColors

internal class MainActivityContent(
    private val sharedPrefs: SharedPreferences,
    private val activity: MainActivity,
    private val channelDao: ChannelDao
) {
    @Composable
    operator fun invoke() {
                // Read from preferences only when this state is first created. A saved name that
                // no longer matches an enum constant makes valueOf throw, so the default theme is
                // used instead.
                var currentTheme by remember { 
                    val savedThemeName = sharedPrefs.getString("selected_app_theme", AppThemeMode.DARK_GRANITE_GOLD_SILVER.name) ?: AppThemeMode.DARK_GRANITE_GOLD_SILVER.name
                    val initialTheme = try {
                        AppThemeMode.valueOf(savedThemeName)
                    } catch (e: Exception) {
                        AppThemeMode.DARK_GRANITE_GOLD_SILVER
                    }
                    mutableStateOf(initialTheme) 
                }
                // Each new composition starts in STANDARD mode, whatever was saved under
                // selected_app_ui_mode.
                var currentUiMode by remember { mutableStateOf(AppUiMode.STANDARD) }
                
                // The palette is rebuilt only when the theme or UI mode changes, not on every
                // recomposition.
                val themeColors = remember(currentTheme, currentUiMode) { 
                    getThemePaletteColors(currentTheme, currentUiMode) 
                }
                
                // Stays false until ON_START arrives. addObserver replays lifecycle events up to
                // the current state, so an already started activity gets ON_START at once.
                var isAppInForeground by remember { mutableStateOf(false) }
                
                // These remember blocks have no keys. Each preference is read once, and later
                // writes are not seen until the composition is recreated.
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
                
                // Blank values, including whitespace-only ones, count as missing.
                val hasManagedCreds = managedUser.isNotBlank() && managedPass.isNotBlank()
                // A custom session needs the custom flag, plus either an M3U URL or all three of
                // portal, username and password. For example, a portal and username with a blank
                // password only count if an M3U URL is also present.
                val hasCustomCreds = isUsingCustom && (
                        customM3u.isNotBlank() || (customPortal.isNotBlank() && customUser.isNotBlank() && customPass.isNotBlank())
                )
                val hasActiveSession = hasManagedCreds || hasCustomCreds
                
                
                // This is evaluated on every recomposition, but only the first result seeds
                // activeWorkflow.
                val initialWorkflow = if (hasActiveSession) {
                    AppWorkflowState.MAIN_HUB
                } else {
                    AppWorkflowState.LOGIN
                }
                
                var activeWorkflow by remember { mutableStateOf(initialWorkflow) }

                // Tracks whether the activity is started, so background work follows visibility
                DisposableEffect(Unit) {
                    val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
                        if (event == androidx.lifecycle.Lifecycle.Event.ON_STOP) {
                            isAppInForeground = false
                            activity.stopAppWork()
                        } else if (event == androidx.lifecycle.Lifecycle.Event.ON_START) {
                            isAppInForeground = true
                            activity.startAppWork()
                        }
                    }
                    activity.lifecycle.addObserver(observer)
                    // The observer is removed when this leaves composition, so a recreated
                    // composition does not start or stop app work twice.
                    onDispose {
                        activity.lifecycle.removeObserver(observer)
                    }
                }

                // Background Download notification dispatcher
                LaunchedEffect(activeWorkflow, isAppInForeground) {
                    // The effect restarts whenever either key changes. In the foreground outside
                    // DOWNLOAD_CATALOG, neither branch runs and any existing notification is left
                    // as it is.
                    if (activeWorkflow == AppWorkflowState.DOWNLOAD_CATALOG && isAppInForeground) {
                        activity.showDownloadNotification("Download running...", "Downloading bulk M3U catalog mappings...")
                    } else if (!isAppInForeground) {
                        activity.removeDownloadNotification()
                    }
                }

                // Every descendant, including the dialogs below, reads colors and theme from these
                // locals.
                CompositionLocalProvider(LocalSyncStreamColors provides themeColors, LocalAppThemeMode provides currentTheme) {
                    val c = themeColors
                    val isWallpaperSearchBusy = false

                    // States with no branch here render no screen, but the dialogs and overlays
                    // below are still evaluated.
                    when (activeWorkflow) {
                        AppWorkflowState.LOGIN -> {
                    LoginBracketScreen(
                        themeColors = c,
                        channelDao = channelDao,
                        isWallpaperSearchBusy = isWallpaperSearchBusy,
                        hasManagedCreds = hasManagedCreds,
                        hasCustomCreds = hasCustomCreds,
                        isUsingCustom = isUsingCustom,
                        customM3u = customM3u,
                        customPortal = customPortal,
                        customUser = customUser,
                        customPass = customPass,
                        managedUser = managedUser,
                        managedPass = managedPass,
                        onAccept = {
                            activeWorkflow = AppWorkflowState.MAIN_HUB
                        },
                        onCustomLogin = { url, base, u, p, isM3u, uiMode, finalVpnSelection ->
                            activity.executeCustomPlaylistLogin(url, base, u, p, isM3u, uiMode, finalVpnSelection, activeWorkflow, sharedPrefs)
                        },
                        onCustomPlainLogin = { isM3u, base, u, p, finalVpnSelection ->
                            activity.executeCustomPlainLogin(isM3u, base, u, p, finalVpnSelection, activeWorkflow, sharedPrefs, channelDao)
                        },
                        navigateUp = {
                            activity.executeManagedLogin(managedUser, managedPass, currentUiMode, activeWorkflow, sharedPrefs)
                        },
                        forceResetScraper = false,
                        isUpdaterBusy = (activeWorkflow == AppWorkflowState.AUTO_DOWNLOAD_BUSY || activeWorkflow == AppWorkflowState.DOWNLOAD_CATALOG),
                        appUiMode = currentUiMode,
                        onToggleAppUiMode = { mode ->
                            currentUiMode = mode
                            sharedPrefs.edit().putString("selected_app_ui_mode", mode.name).apply()
                        },
                        completeLeaguesDownloaded = false,
                        workflowActiveState = activeWorkflow
                    )
                }
                AppWorkflowState.MAIN_HUB -> {
                    MainHubView(
                        themeColors = c,
                        channelDao = channelDao,
                        isScraperBusy = activity.isAutoScraperBusy.value,
                        hasCustomPlaylistSaved = isUsingCustom,
                        onAutoScrapeLeagues = {
                            activity.executeAutoScraper(activeWorkflow, sharedPrefs)
                        },
                        onPlayBackgroundResource = { url, bypassUi ->
                            activity.playBackgroundResource(url, bypassUi, sharedPrefs, activeWorkflow)
                        },
                        onOpenCustomPlaylists = {
                            activeWorkflow = AppWorkflowState.LOGIN
                        },
                        onDownloadGuideRefresh = { urls ->
                            activity.executeCatalogDownloader(urls, activeWorkflow)
                        },
                        onExecuteImport = { url ->
                            activity.executeM3UImportForPlayback(url, activeWorkflow)
                        },
                        isDownloadBusy = (activeWorkflow == AppWorkflowState.DOWNLOAD_CATALOG || activeWorkflow == AppWorkflowState.AUTO_DOWNLOAD_BUSY),
                        appUiMode = currentUiMode,
                        onToggleAppUiMode = { mode ->
                            currentUiMode = mode
                            sharedPrefs.edit().putString("selected_app_ui_mode", mode.name).apply()
                        },
                        isAppInForeground = isAppInForeground,
                        sharedPrefs = sharedPrefs
                    )
                }
                        AppWorkflowState.AUTO_DOWNLOAD_BUSY -> {
                    LoadingInitializationScreen(
                        title = activity.getString(R.string.auto_scraper_progress),
                        statusText = activity.autoScraperMessage.value,
                        progress = activity.autoScraperProgress.value,
                        themeColors = c,
                        showControlButtons = true,
                        onEndSession = { activity.terminateSession(activeWorkflow) },
                        onReturnMainHub = { activity.returnToMainHub(activeWorkflow) },
                        onReturnPin = { activity.returnToPinLogin(activeWorkflow) },
                        onWallpaperSearch = { _, _ -> },
                        isWallpaperSearchBusy = false
                    )
                }
                AppWorkflowState.PLAYING_VOD -> {
                    
                    val workflowManagedFor = remember(activeWorkflow) { activeWorkflow }

                    if (workflowManagedFor == AppWorkflowState.PLAYING_VOD) {
                        if (activity.playingStreamUrl.isNotBlank()) {
                            // A stream counts as live if it is a live.php?mac= URL, or if it has
                            // none of the .mp4, .mkv, /movie/ or /series/ markers. For example,
                            // ".../movie/42.mkv" is VOD, while ".../stream/7.ts" is treated as
                            // live.
                            val isLiveMode = activity.playingStreamUrl.contains("/play/live.php?mac=") || 
                                             (!activity.playingStreamUrl.contains(".mp4") && 
                                              !activity.playingStreamUrl.contains(".mkv") && 
                                              !activity.playingStreamUrl.contains("/movie/") && 
                                              !activity.playingStreamUrl.contains("/series/"))

                            // The list starts empty until the first emission. The query runs for
                            // VOD too, but its result is only passed on in live mode.
                            val relatedChans by channelDao.getLiveChannelsByGroup(activity.playingSourceName, activity.playingGroupTitle).collectAsState(initial = emptyList())
                            
                            VLCVideoPlayerFrame(
                                streamUrl = activity.playingStreamUrl,
                                playlistTitle = activity.playingStreamTitle,
                                isLive = isLiveMode,
                                themeColors = c,
                                channelsList = if (isLiveMode) relatedChans else emptyList(),
                                currentIndex = if (isLiveMode) activity.playingChannelIndex else -1,
                                currentEntityId = 1L,
                                sharedPrefs = sharedPrefs,
                                onBack = {
                                    activity.terminateVLCPlayer(workflowManagedFor, sharedPrefs)
                                },
                                onSwitchSubStream = { nextTitle, nextUrl, nextIndex ->
                                    activity.switchSubStreamContext(nextTitle, nextUrl, nextIndex)
                                }
                            )
                        } else {
                            // A blank URL leaves nothing to play, so the player is torn down
                            // instead of rendered.
                            activity.terminateVLCPlayer(workflowManagedFor, sharedPrefs)
                        }
                    }
                }
                        else -> {}
                    }

                    // ==========================================
                    // GLOBAL DIALOGS (shown over all UI states)
                    // 1. EXIT APPLICATION CONFIRMATION DIALOG
                    // ==========================================
                    if (activity.showExitDialog.value) {
                        EvictedCyberAlert(
                            title = "CLOSE APPLICATION",
                            message = "Are you sure you want to quit PrimePulseTV?",
                            confirmText = "Yes",
                            dismissText = "No",
                            themeColors = c,
                            onConfirm = {
                                activity.performActualExit()
                            },
                            onDismiss = {
                                activity.hideExitDialog()
                            }
                        )
                    }
                    
                    // ==========================================
                    // 2. GEO-BLOCKED PLAYLIST SOURCE SELECTION
                    // ==========================================
                    if (activity.showGeoUchoiceDialog.value != null) {
                        // This reads the same value that was just tested against null.
                        val payload = activity.showGeoUchoiceDialog.value!!
                        
                        // For "picker", hintChoice 1 gives "Main Database" and any other value
                        // gives "Mirror Database". Otherwise the hint comes from the theme, and
                        // only these four themes give "Main".
                        val m3uHint = if (payload.type == "picker") {
                            if (payload.hintChoice == 1) "Main Database" else "Mirror Database"
                        } else {
                            val isReadyMain = currentTheme == AppThemeMode.DARK_GRANITE_GOLD_SILVER || currentTheme == AppThemeMode.DARK_VENUS_DE_MILO || currentTheme == AppThemeMode.LIGHT_VENUS_DE_MILO || currentTheme == AppThemeMode.ULTRA_TRUE_DARK
                            if (isReadyMain) "Main" else "Mirror"
                        }
                        
                        EvictedCyberAlert(
                            title = "GEO-WARNING",
                            message = "Would you like to activate GeoBlocked playlist?\n\nM3U Source: $m3uHint\nPCloud Source: Public",
                            confirmText = "Yes",
                            dismissText = "No",
                            themeColors = c,
                            onConfirm = {
                                activity.showGeoUchoiceDialog.value = null
                                if (payload.callback != null) {
                                    // This runs after the dialog state is cleared, so a callback
                                    // that sets a new payload is not overwritten.
                                    payload.callback!!.invoke(true)
                                }
                            },
                            onDismiss = {
                                activity.showGeoUchoiceDialog.value = null
                                if (payload.callback != null) {
                                    // Dismissing reports false to the same callback after clearing
                                    // the dialog state.
                                    payload.callback!!.invoke(false)
                                }
                            }
                        )
                    }
                    
                    // ==========================================
                    // 3. OVERLAY LOADING MODALS
                    // ==========================================
                    if (activity.showCustomCategorizeLoading.value) {
                        CyberConsoleOverlay(
                            title = "PROCESSING CATEGORIES",
                            subText = "Fetching and classifying custom feeds...",
                            progress = null,
                            themeColors = c
                        )
                    }
                    
                    // Each overlay has its own flag, so several can be shown at the same time.
                    if (activity.showCustomPlainFetchLoading.value) {
                        CyberConsoleOverlay(
                            title = "FETCHING ACCOUNT ITEMS",
                            subText = "Extracting live playlist items flat list...",
                            progress = null,
                            themeColors = c
                        )
                    }
                    
                    if (activity.showCustomSearchLoading.value) {
                        CyberConsoleOverlay(
                            title = "SEARCHING REMOTE HUB",
                            subText = "Scanning active M3U feed channels...",
                            progress = null,
                            themeColors = c
                        )
                    }
                }
            
        }
}
