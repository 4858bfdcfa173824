/*
 * A composable root that shows one screen per value of the shared currentScreen state and lays a
 * screensaver over all of them. It collects the channel list and the channel count from the DAO as
 * Compose state, and keeps the session's selections in remembered state: the playlist URL, the
 * chosen channel, movie and series, the player's list, the screen the player was opened from, and
 * the vault flag. Each screen receives handler objects built from these MutableStates.
 * playChannelStream is the common path into playback: it records where the player was opened from,
 * stores the channel and its list, loads the stream, marks VOD rows as recent on the IO dispatcher
 * and then opens the player screen.
 */
package com.example.iptvplayer

import android.content.SharedPreferences
import android.util.Log
import androidx.activity.compose.BackHandler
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
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.telemetry.EqualizerManager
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

/**
 * The instance is itself the composable content. currentScreen, uiMode, the theme and the
 * screensaver flag are MutableStates handed in by the caller, so writes made here are seen by the
 * caller and the other way round.
 */
class AppNavHost(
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
        // The count is collected apart from the list because it keys the navigation effect below.
        val totalChannelCount: State<Int> = channelDao.getTotalChannelCount().collectAsState(initial = 0)

        // The URL is chosen in this order: the custom M3U, then the custom portal when all three
        // of its fields are filled, then the saved login on a fixed portal, and otherwise empty.
        // For example, if isCustom is true, the M3U is blank and customPass is blank, the saved
        // credentials are used if both are set. An empty URL sends the loader to Login.
        val defaultUrl = if (isCustom && customM3u.isNotBlank()) {
            customM3u
        } else if (isCustom && customPortal.isNotBlank() && customUser.isNotBlank() && customPass.isNotBlank()) {
            portalPlaylistUrl(customPortal, customUser, customPass)
        } else if (savedUser.isNotBlank() && savedPass.isNotBlank()) {
            portalPlaylistUrl("http://iptv-portal.example", savedUser, savedPass)
        } else {
            ""
        }
        // remember takes defaultUrl only on the first composition. After that, the URL changes
        // only through the login and settings handlers that receive m3uUrl.
        val m3uUrl = remember { mutableStateOf(defaultUrl) }
        val selectedChannel = remember { mutableStateOf<ChannelEntity?>(null) }
        // There are two separate selections. selectedMovieOrSeries feeds MOVIE_DETAILS, and
        // selectedSeries feeds SERIES_DETAILS.
        val selectedMovieOrSeries = remember { mutableStateOf<ChannelEntity?>(null) }
        val selectedSeries = remember { mutableStateOf<ChannelEntity?>(null) }
        
        // Dynamic Auth State properties
        val isAdultVaultMode = remember { mutableStateOf(false) }
        // This records the screen the player was opened from, starting at the hub.
        val previousScreen = remember { mutableStateOf(AppWorkflowState.MAIN_HUB) }
        // An empty list makes the player fall back to every channel.
        val currentPlaylist = remember { mutableStateOf<List<ChannelEntity>>(emptyList()) }
        // The Unit key runs this once while this composable stays in composition.
        LaunchedEffect(Unit) {
            VaultCodeSetup(activity, isAdultVaultMode, currentScreen)()
        }
        // The vault's palette follows the vault flag
        LaunchedEffect(isAdultVaultMode.value) {
            // The effect is keyed on the flag, so it runs again on every vault toggle.
            uiMode.value = if (isAdultVaultMode.value) AppUiMode.VAULT else AppUiMode.STANDARD
        }
        // Effect to go to Login when no playlist is there to compile; the loader itself opens the hub
        // when the compile is done
        val channelsCount by totalChannelCount
        
        // The effect runs again whenever the stored channel count changes. A change that arrives
        // during the 400 ms delay cancels it and restarts the effect with the new count.
        LaunchedEffect(channelsCount) {
            AutoNavigateToHub(hasValidCredentials, totalChannelCount, currentScreen)()
            // This is read after AutoNavigateToHub has run, so any screen change it made is
            // already visible here.
            if (currentScreen.value == AppWorkflowState.RECOMPILING_LOADER) {
                if (m3uUrl.value.isBlank()) {
                    // No playlist to compile yet, move straight to Login Screen
                    delay(400) // allow visual transition smoothness
                    currentScreen.value = AppWorkflowState.LOGIN
                }
            }
        }
        Box(modifier = Modifier.fillMaxSize()) {
            // Screens without a Back handler of their own return to the hub; the player, when its box
            // holds no focus, returns as its own Back does
            BackHandler(enabled = currentScreen.value != AppWorkflowState.MAIN_HUB) {
                if (currentScreen.value == AppWorkflowState.FULLSCREEN_PLAYER) ReturnFromPlayer(previousScreen, currentScreen)()
                else currentScreen.value = AppWorkflowState.MAIN_HUB
            }
            // Route switching engine based on workflow state
            when (currentScreen.value) {
                AppWorkflowState.LOGIN -> {
                    PremiumAccessScreen(
                        onUnlockChannels = LoginSubmitHandler(sharedPrefs, m3uUrl, currentScreen),
                        onSkipAndSetupManually = OpenSettingsAction(currentScreen)
                    )
                }

                AppWorkflowState.RECOMPILING_LOADER -> {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // The loader compiles whatever m3uUrl holds at this moment.
                        CompilationProgressOverlay(
                            playlistUrl = m3uUrl.value,
                            channelDao = channelDao,
                            onCompilationComplete = EpgSyncOnConfirm(sharedPrefs, activity, channelDao, currentScreen)
                        )
                    }
                }

                AppWorkflowState.MAIN_HUB -> {
                    MainStreamingDashboard(
                        allChannels = channels.value,
                        uiMode = uiMode.value,
                        onLogoDoubleTapped = EnableAdultVaultAction(isAdultVaultMode, currentScreen),
                        onChannelSelected = ChannelSelectionHandler(selectedSeries, currentScreen, activity, previousScreen, selectedChannel, currentPlaylist, channelDao),
                        onShortcutSelected = DeepLinkShortcut(activity),
                        onMoviesSelected = OpenMovies(currentScreen),
                        onSeriesSelected = OpenSeries(currentScreen),
                        onAllChannelsSelected = OpenAllChannels(currentScreen),
                        onRefreshClicked = ClearEpgSyncHandler(sharedPrefs, currentScreen),
                        onSettingsSelected = OpenSettings(currentScreen),
                        backStackManager = activity.backStackManager,
                        onExit = FinishActivityAction(activity),
                        isAdultVaultMode = isAdultVaultMode.value,
                        onExitVaultMode = DisableAdultVaultAction(isAdultVaultMode)
                    )
                }

                AppWorkflowState.ALL_CHANNELS -> {
                    AdaptiveChannelDirectoryScreen(
                        allChannels = channels.value,
                        onSelectChannel = ChannelPlayHandler(activity, currentScreen, previousScreen, selectedChannel, currentPlaylist, channelDao),
                        onToggleFavorite = ToggleFavoriteHandler(activity, channelDao),
                        onBackToHub = OpenMainHubAction(currentScreen),
                        onVaultCodeTriggered = AdultVaultHubAction(isAdultVaultMode, currentScreen)
                    )
                }

                // Both states show the same screen with the same arguments.
                AppWorkflowState.MOVIES,
                AppWorkflowState.SERIES -> {
                    MoviesAndSeriesScreen(
                        allChannels = channels.value,
                        onBackToHub = ReturnToMainHubAction(currentScreen),
                        onMovieSelected = ContentSelectionHandler(selectedSeries, currentScreen, selectedMovieOrSeries),
                        onVaultCodeTriggered = AdultVaultHubAction(isAdultVaultMode, currentScreen)
                    )
                }

                AppWorkflowState.MOVIE_DETAILS -> {
                    val item = selectedMovieOrSeries.value
                    if (item != null) {
                        MovieDetailsScreen(
                            item = item,
                            onBack = OpenMoviesAction(currentScreen),
                            onPlay = SelectedMovieHandler(activity, currentScreen, previousScreen, selectedChannel, currentPlaylist, channelDao),
                            onFavoriteToggled = FavoriteToggler(activity, channelDao)
                        )
                    } else {
                        // With no selection, the state is rewritten during composition and the
                        // next recomposition shows MOVIES, so the details screen never runs with a
                        // null item.
                        currentScreen.value = AppWorkflowState.MOVIES
                    }
                }

                AppWorkflowState.SERIES_DETAILS -> {
                    val seriesItem = selectedSeries.value
                    if (seriesItem != null) {
                        SeriesDetailsScreen(
                            seriesEntity = seriesItem,
                            allChannels = channels.value,
                            onBackToSeriesGrid = NavigateToSeries(currentScreen),
                            // Launch stream playback for selected episode
                            onPlayEpisode = SeriesEpisodeHandler(activity, channelDao, seriesItem, currentScreen, previousScreen, selectedChannel, currentPlaylist)
                        )
                    } else {
                        // This follows the same rule as MOVIE_DETAILS, falling back to the series
                        // grid.
                        currentScreen.value = AppWorkflowState.SERIES
                    }
                }

                AppWorkflowState.SETTINGS -> {
                    SettingsConfigScreen(
                        onGoBack = ShowMainHub(currentScreen),
                        // The direct playlist URL if given, else the portal credentials, else the saved login
                        onCloudCompileRequested = PortalLoginHandler(sharedPrefs, m3uUrl, currentScreen),
                        playlistChannelCount = channels.value.size,
                        playlistGroupCount = channels.value.distinctBy { it.groupTitle }.size,
                        currentTheme = currentThemeMode.value,
                        onThemeChange = ThemeChangeHandler(sharedPrefs, currentThemeMode),
                        // The presets act on the audio session of the app's player
                        equalizerManager = remember { EqualizerManager().apply { initialize(activity.playerEngine.audioSessionId) } }
                    )
                }

                AppWorkflowState.FULLSCREEN_PLAYER -> {
                    val channel = selectedChannel.value
                    if (channel != null) {
                        // The player gets the list stored by playChannelStream, or the full
                        // channel list when that list is empty.
                        val streamList = if (currentPlaylist.value.isNotEmpty()) currentPlaylist.value else channels.value
                        FullscreenPlayerCanvas(
                            activeChannel = channel,
                            channelListContext = streamList,
                            playerEngine = activity.playerEngine,
                            onToggleFavorite = TargetFavoriteToggler(activity, channelDao),
                            onChannelSwapped = ChannelSwitchHandler(activity, currentScreen, previousScreen, selectedChannel, currentPlaylist, channelDao),
                            onReturnToHub = NavigateToMainHub(currentScreen),
                            // Return to the screen the player was opened from
                            onGoBack = ReturnFromPlayer(previousScreen, currentScreen),
                            isVaultMode = isAdultVaultMode.value
                        )
                    } else {
                        // If no channel is selected, the player screen gives way to the hub.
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
                    ScreensaverOverlayContent(activity, isScreensaverActive, currentThemeMode, isAdultVaultMode)
                }
            }
        }
    }
}

/**
 * For example, opening the player from ALL_CHANNELS with list L sets previousScreen to
 * ALL_CHANNELS and the playlist to L. A later swap inside the player with an empty list keeps
 * both, while a swap with list M replaces L with M. An open from any other screen with no list
 * clears the playlist.
 */
internal fun playChannelStream(
    activity: MainActivity,
    currentScreen: MutableState<AppWorkflowState>,
    previousScreen: MutableState<AppWorkflowState>,
    selectedChannel: MutableState<ChannelEntity?>,
    currentPlaylist: MutableState<List<ChannelEntity>>,
    dao: ChannelDao,
    channel: ChannelEntity,
    playlist: List<ChannelEntity> = emptyList()
) {
    // A switch inside the player keeps the screen it was opened from and its list; anywhere else
    // the list is the one given, or none
    val fromPlayer = currentScreen.value == AppWorkflowState.FULLSCREEN_PLAYER
    if (!fromPlayer) previousScreen.value = currentScreen.value
    selectedChannel.value = channel
    if (playlist.isNotEmpty() || !fromPlayer) currentPlaylist.value = playlist

    // Everything that is not video on demand is played as a live stream
    val isLiveStream = !channel.isVod
    Log.d("SyncStreamPlayer", "Playing stream | isVod: ${channel.isVod} | isLive: $isLiveStream")
    // The stream is requested before the screen changes, so the player screen opens with loading
    // already started.
    activity.playerEngine.loadStream(
        primaryUrl = channel.streamUrl,
        isLive = isLiveStream
    )

    if (channel.isVod) {
        // The recent flag is written on the IO dispatcher in the activity's lifecycleScope, which
        // is cancelled when the activity is destroyed. Navigation does not wait for the write to
        // finish.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            dao.updateRecentStatus(channel.streamUrl, true)
        }
    }

    // This comes after selectedChannel is set, so the player branch finds a channel instead of
    // falling back to the hub.
    currentScreen.value = AppWorkflowState.FULLSCREEN_PLAYER
}
