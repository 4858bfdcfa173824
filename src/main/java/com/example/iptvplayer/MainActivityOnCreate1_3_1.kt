package com.example.iptvplayer

import android.content.SharedPreferences
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.AdaptiveChannelDirectoryScreen
import com.example.iptvplayer.ui.AppUiMode
import com.example.iptvplayer.ui.CompilationProgressOverlay
import com.example.iptvplayer.ui.FullscreenPlayerCanvas
import com.example.iptvplayer.ui.MainStreamingDashboard
import com.example.iptvplayer.ui.MovieDetailsScreen
import com.example.iptvplayer.ui.MoviesAndSeriesScreen
import com.example.iptvplayer.ui.PremiumAccessScreen
import com.example.iptvplayer.ui.SeriesDetailsScreen
import com.example.iptvplayer.ui.SettingsConfigScreen
import com.example.iptvplayer.ui.theme.AppThemeMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivityOnCreate1_3_1(
    private val channelDao: ChannelDao,
    private val isCustom: Boolean,
    private val customM3u: String,
    private val customPortal: String,
    private val customUser: String,
    private val customPass: String,
    private val savedUser: String,
    private val savedPass: String,
    private val hasValidCredentials: Boolean,
    private val activity: MainActivity,
    private val currentScreen: MutableState<AppWorkflowState>,
    private val sharedPrefs: SharedPreferences,
    private val uiMode: MutableState<AppUiMode>,
    private val currentThemeMode: MutableState<AppThemeMode>,
    private val isScreensaverActive: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Real-time combined state collections
        val channels: State<List<ChannelEntity>> = channelDao.getAllChannelsFlow().collectAsState(initial = emptyList())
        val totalChannelCount: State<Int> = channelDao.getTotalChannelCount().collectAsState(initial = 0)

        val defaultUrl = if (isCustom && customM3u.isNotBlank()) {
            customM3u
        } else if (isCustom && customPortal.isNotBlank() && customUser.isNotBlank() && customPass.isNotBlank()) {
            "${customPortal.trimEnd('/')}/get.php?username=$customUser&password=$customPass&type=m3u_plus&output=ts"
        } else if (savedUser.isNotBlank() && savedPass.isNotBlank()) {
            "http://iptv-portal.example/get.php?username=$savedUser&password=$savedPass&type=m3u_plus&output=ts"
        } else {
            ""
        }
        var m3uUrl by remember { mutableStateOf(defaultUrl) }
        val selectedChannel = remember { mutableStateOf<ChannelEntity?>(null) }
        var selectedMovieOrSeries by remember { mutableStateOf<ChannelEntity?>(null) }
        var selectedSeries by remember { mutableStateOf<ChannelEntity?>(null) }
        
        // Dynamic Auth State properties
        var isLoginPending by remember { mutableStateOf(false) }
        val previousScreen = remember { mutableStateOf(AppWorkflowState.MAIN_HUB) }
        val currentPlaylist = remember { mutableStateOf<List<ChannelEntity>>(emptyList()) }
        LaunchedEffect(Unit) {
            activity.setupMobilePlayerWorkflowListeners(isLoginPending, currentScreen)
        }
        // Effect to auto-proceed as soon as database shows content or no credentials exist
        val channelsCount by totalChannelCount
        
        LaunchedEffect(channelsCount) {
            if (currentScreen.value == AppWorkflowState.RECOMPILING_LOADER) {
                if (!hasValidCredentials) {
                    // No account configured yet, move straight to Login Screen
                    delay(400) // allow visual transition smoothness
                    currentScreen.value = AppWorkflowState.LOGIN
                } else if (channelsCount > 0) {
                    // Cloud compiled successfully! Hold briefly to see compilation success banner
                    delay(400)
                    currentScreen.value = AppWorkflowState.MAIN_HUB
                }
            }
        }
        Box(modifier = Modifier.fillMaxSize()) {
            // Route switching engine based on workflow state
            when (currentScreen.value) {
                AppWorkflowState.LOGIN -> {
                    PremiumAccessScreen(
                        onLogin = { u, p ->
                            sharedPrefs.edit()
                                .putString(KEY_SAVED_USER, u)
                                .putString(KEY_SAVED_PASS, p)
                                .apply()
                            
                            // Set cloud url with new credentials
                            m3uUrl = "http://iptv-portal.example/get.php?username=$u&password=$p&type=m3u_plus&output=ts"
                            
                            // Move directly to Recompiling loader step
                            currentScreen.value = AppWorkflowState.RECOMPILING_LOADER
                        },
                        onBack = { currentScreen.value = AppWorkflowState.MAIN_HUB }
                    )
                }

                AppWorkflowState.RECOMPILING_LOADER -> {
                    Box(modifier = Modifier.fillMaxSize()) {
                        CompilationProgressOverlay(
                            m3uUrl,
                            databaseDao = channelDao,
                            onCacheCompiled = {
                                sharedPrefs.edit().putBoolean(KEY_INITIAL_INSTALL, false).apply()
                                currentScreen.value = AppWorkflowState.MAIN_HUB
                            }
                        )
                    }
                }

                AppWorkflowState.MAIN_HUB -> {
                    MainStreamingDashboard(
                        channels = channels.value,
                        uiMode = uiMode.value,
                        onOpenDetails = {
                            currentScreen.value = AppWorkflowState.MOVIE_DETAILS
                        },
                        onChannelAction = { channel, pList ->
                            if (channel.isSeries) {
                                // Series open their episode list instead of playing directly
                                selectedSeries = channel
                                currentScreen.value = AppWorkflowState.SERIES_DETAILS
                            } else {
                                playChannelStream(
                                    activity = activity,
                                    currentScreen = currentScreen,
                                    previousScreen = previousScreen,
                                    selectedChannel = selectedChannel,
                                    currentPlaylist = currentPlaylist,
                                    dao = channelDao,
                                    channel = channel,
                                    playlist = pList
                                )
                            }
                        },
                        onFocusUrl = { url ->
                            activity.playerEngine.loadStream(url, isLive = false, startPosition = 0L)
                        },
                        onSearchClick = { currentScreen.value = AppWorkflowState.ALL_CHANNELS },
                        onMoviesClick = {
                            currentScreen.value = AppWorkflowState.MOVIES
                        },
                        onSeriesClick = {
                            currentScreen.value = AppWorkflowState.SERIES
                        },
                        onLogoutClick = {
                            // Jump to log out state on user logout intent
                            currentScreen.value = AppWorkflowState.LOGIN
                        },
                        onSettingsClick = { currentScreen.value = AppWorkflowState.SETTINGS },
                        backStackManager = activity.backStackManager,
                        onExitRequested = {
                            activity.finish()
                        },
                        isLoginPending = isLoginPending,
                        onLoginResponseReceived = { isLoginPending = false }
                    )
                }

                AppWorkflowState.ALL_CHANNELS -> {
                    AdaptiveChannelDirectoryScreen(
                        channels = channels.value,
                        onChannelClick = { channel ->
                            playChannelStream(
                                activity = activity,
                                currentScreen = currentScreen,
                                previousScreen = previousScreen,
                                selectedChannel = selectedChannel,
                                currentPlaylist = currentPlaylist,
                                dao = channelDao,
                                channel = channel
                            )
                        },
                        onFavoriteTrigger = { ch ->
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                channelDao.updateFavoriteStatus(ch.streamUrl, !ch.isFavorite)
                            }
                        },
                        onGoBack = { currentScreen.value = AppWorkflowState.MAIN_HUB },
                        onDismiss = { isLoginPending = false }
                    )
                }

                AppWorkflowState.MOVIES,
                AppWorkflowState.SERIES -> {
                    MoviesAndSeriesScreen(
                        allChannels = channels.value,
                        onGoBack = { currentScreen.value = AppWorkflowState.MAIN_HUB },
                        onOpenDetails = { item ->
                            if (item.isSeries) {
                                selectedSeries = item
                                currentScreen.value = AppWorkflowState.SERIES_DETAILS
                            } else {
                                selectedMovieOrSeries = item
                                currentScreen.value = AppWorkflowState.MOVIE_DETAILS
                            }
                        },
                        onDismiss = { currentScreen.value = AppWorkflowState.MAIN_HUB }
                    )
                }

                AppWorkflowState.MOVIE_DETAILS -> {
                    val item = selectedMovieOrSeries
                    if (item != null) {
                        MovieDetailsScreen(
                            item = item,
                            onBack = { currentScreen.value = AppWorkflowState.MOVIES },
                            onPlay = {
                                playChannelStream(
                                    activity = activity,
                                    currentScreen = currentScreen,
                                    previousScreen = previousScreen,
                                    selectedChannel = selectedChannel,
                                    currentPlaylist = currentPlaylist,
                                    dao = channelDao,
                                    channel = item,
                                    playlist = emptyList()
                                )
                            },
                            onFavoriteToggled = {
                                activity.lifecycleScope.launch(Dispatchers.IO) {
                                    channelDao.updateFavoriteStatus(item.streamUrl, !item.isFavorite)
                                }
                            }
                        )
                    } else {
                        currentScreen.value = AppWorkflowState.MOVIES
                    }
                }

                AppWorkflowState.SERIES_DETAILS -> {
                    val seriesItem = selectedSeries
                    if (seriesItem != null) {
                        val allEpisodes = channels.value
                        
                        SeriesDetailsScreen(
                            seriesItem = seriesItem,
                            allEpisodes = allEpisodes,
                            onBack = { currentScreen.value = AppWorkflowState.MAIN_HUB },
                            onPlayEpisode = { episode ->
                                // Launch stream playback for selected episode
                                playChannelStream(
                                    activity = activity,
                                    currentScreen = currentScreen,
                                    previousScreen = previousScreen,
                                    selectedChannel = selectedChannel,
                                    currentPlaylist = currentPlaylist,
                                    dao = channelDao,
                                    channel = episode
                                )
                            }
                        )
                    } else {
                        currentScreen.value = AppWorkflowState.SERIES
                    }
                }

                AppWorkflowState.SETTINGS -> {
                    SettingsConfigScreen(
                        onGoBack = { currentScreen.value = AppWorkflowState.MAIN_HUB },
                        onCloudCompileRequested = { portal, user, pass, customUrl ->
                            // Use the direct playlist URL if given, otherwise build it from the portal credentials
                            m3uUrl = if (customUrl.isNotBlank()) {
                                customUrl
                            } else {
                                "${portal.trimEnd('/')}/get.php?username=$user&password=$pass&type=m3u_plus&output=ts"
                            }
                            currentScreen.value = AppWorkflowState.RECOMPILING_LOADER
                        },
                        playlistChannelCount = 0,
                        playlistGroupCount = 0,
                        currentTheme = currentThemeMode.value,
                        onThemeChange = { newTheme ->
                            currentThemeMode.value = newTheme
                            sharedPrefs.edit().putString("theme_mode", newTheme.name).apply()
                        }
                    )
                }

                AppWorkflowState.FULLSCREEN_PLAYER -> {
                    val channel = selectedChannel.value
                    if (channel != null) {
                        val streamList = if (currentPlaylist.value.isNotEmpty()) currentPlaylist.value else channels.value
                        FullscreenPlayerCanvas(
                            channel = channel,
                            channelList = streamList,
                            engine = activity.playerEngine,
                            onFavoriteToggled = { toggledChannel ->
                                activity.lifecycleScope.launch(Dispatchers.IO) {
                                    channelDao.updateFavoriteStatus(toggledChannel.streamUrl, !toggledChannel.isFavorite)
                                }
                            },
                            onChannelSelected = { nextChan ->
                                playChannelStream(
                                    activity = activity,
                                    currentScreen = currentScreen,
                                    previousScreen = previousScreen,
                                    selectedChannel = selectedChannel,
                                    currentPlaylist = currentPlaylist,
                                    dao = channelDao,
                                    channel = nextChan
                                )
                            },
                            onExitFullscreen = {
                                currentScreen.value = AppWorkflowState.MAIN_HUB
                            },
                            onExitPlayer = {
                                // Return to the screen the player was opened from
                                currentScreen.value = previousScreen.value
                            },
                            isScreensaverActive = isLoginPending
                        )
                    } else {
                        currentScreen.value = AppWorkflowState.MAIN_HUB
                    }
                }
                else -> {}
            }
            
            // Clock screensaver layered over the whole app
            AnimatedVisibility(
                visible = isScreensaverActive.value,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    com.example.iptvplayer.ui.FullScreenClockScreensaver(
                        currentTheme = currentThemeMode.value,
                        onDismiss = {
                            activity.resetScreensaverTimer()
                        }
                    )
                }
            }
        }
    }

    private fun playChannelStream(
        activity: MainActivity,
        currentScreen: MutableState<AppWorkflowState>,
        previousScreen: MutableState<AppWorkflowState>,
        selectedChannel: MutableState<ChannelEntity?>,
        currentPlaylist: MutableState<List<ChannelEntity>>,
        dao: ChannelDao,
        channel: ChannelEntity,
        playlist: List<ChannelEntity> = emptyList()
    ) {
        previousScreen.value = currentScreen.value
        selectedChannel.value = channel
        if (playlist.isNotEmpty()) currentPlaylist.value = playlist

        // Everything that is not video on demand is played as a live stream
        val isLiveStream = !channel.isVod
        Log.d("SyncStreamPlayer", "Playing stream | isVod: ${channel.isVod} | isLive: $isLiveStream")
        activity.playerEngine.loadStream(
            url = channel.streamUrl,
            isLive = isLiveStream
        )

        if (channel.isVod) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                dao.updateRecentStatus(channel.streamUrl, true)
            }
        }

        currentScreen.value = AppWorkflowState.FULLSCREEN_PLAYER
    }
}
