/*
 * Builds the fullscreen player screen. It binds a Media3 player from IptvPlayerEngine to a
 * PlayerView and lays a fading control and guide overlay on top. FullscreenPlayerCanvas loads the
 * stream, polls the player every 500 ms into Compose state, and saves the resume position for
 * on-demand titles. It also fills the programme guide from the database, or failing that from an
 * XMLTV feed, and turns remote keys into channel swaps, play/pause and back. The overlay hands
 * user actions to UnifiedControlBox through callbacks. formatDuration turns the polled millisecond
 * values into the time labels.
 */
package com.example.iptvplayer.ui

import android.view.LayoutInflater
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView
import com.example.iptvplayer.R
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.telemetry.IptvPlayerEngine
import com.example.iptvplayer.ui.theme.goldGlassBorder
import com.example.iptvplayer.ui.theme.graniteDarkCard
import com.example.iptvplayer.ui.theme.graniteGlassHeavy
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.platinumSilver
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * Clickable surface that shows focus: while focused it scales to 104% and takes a translucent
 * green fill, otherwise a dark fill; the content is laid out in a Row with 4 dp gaps.
 */
@Composable
fun FocusablePlayerButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: androidx.compose.ui.graphics.Shape = RoundedCornerShape(8.dp),
    contentPadding: PaddingValues = PaddingValues(horizontal = 8.dp, vertical = 5.dp),
    content: @Composable RowScope.() -> Unit
) {
    // Local to this button; it is updated only by onFocusChanged below, so it reflects the real
    // focus state rather than any caller flag.
    var isFocused by remember { mutableStateOf(false) }
    val backgroundColor = if (isFocused) Color(0xFF00FF66).copy(alpha = 0.25f) else Color(0xCC0F172A)
    val borderColor = Color.Transparent

    Surface(
        modifier = modifier
            .onFocusChanged { isFocused = it.isFocused }
            .graphicsLayer {
                scaleX = if (isFocused) 1.04f else 1.0f
                scaleY = if (isFocused) 1.04f else 1.0f
            }
            .clickable(onClick = onClick),
        shape = shape,
        color = backgroundColor,
        border = BorderStroke(0.dp, borderColor)
    ) {
        Row(
            modifier = Modifier.padding(contentPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            content = content
        )
    }
}

/**
 * Formats a millisecond count as zero-padded hours:minutes:seconds; for example 3_725_000 ms gives
 * 01:02:05. Hours are not wrapped, so 25 hours prints as 25:00:00.
 */
fun formatDuration(ms: Long): String {
    // Zero and negative inputs, which the polling loop uses for an unknown position or duration,
    // print as all zeros.
    if (ms <= 0) return "00:00:00"
    val hours = TimeUnit.MILLISECONDS.toHours(ms)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60
    val seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60
    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
}

/**
 * Player screen for one channel or on-demand title. channelListContext supplies the neighbours
 * used by channel up/down, and onChannelSwapped is expected to recompose this screen with the new
 * channel. Most state is keyed on activeChannel.streamUrl, so a swap restarts loading, guide
 * lookup and position saving.
 */
@Composable
fun FullscreenPlayerCanvas(
    activeChannel: ChannelEntity,
    channelListContext: List<ChannelEntity>,
    playerEngine: IptvPlayerEngine,
    onToggleFavorite: (ChannelEntity) -> Unit,
    onChannelSwapped: (ChannelEntity) -> Unit,
    onReturnToHub: () -> Unit,
    onGoBack: () -> Unit = onReturnToHub,
    isVaultMode: Boolean = false
) {
    // 15 seconds auto-hide for movies/series, 5 seconds auto-hide for live TV channels
    val autoHideDelayMs = if (activeChannel.isVod) 15_000L else 5_000L

    // Gates the HUD together with targetAlphaValue; the key and click handlers set it to true, and
    // no shown path sets it back to false.
    var isOverlayRequested by remember { mutableStateOf(true) }

    // Target opacity of the HUD: 1 shows it and 0 starts the fade-out.
    var targetAlphaValue by remember { mutableFloatStateOf(1f) }

    // Showing is instant (0 ms tween), hiding fades over 5000 ms. For live TV the HUD stays fully
    // visible for 5 s, then fades, and is gone about 10 s after it was shown.
    val animatedHudAlpha by animateFloatAsState(
        targetValue = if (isOverlayRequested) targetAlphaValue else 0f,
        animationSpec = tween(durationMillis = if (targetAlphaValue == 0f) 5000 else 0),
        label = "HUD_Alpha"
    )

    // The timer restarts only when one of its keys changes, such as the target going from 0 back
    // to 1 or a new stream. Setting the target to 1 while it is already 1 does not reset a running
    // countdown.
    LaunchedEffect(activeChannel.streamUrl, isOverlayRequested, targetAlphaValue) {
        if (isOverlayRequested && targetAlphaValue > 0f) {
            delay(autoHideDelayMs)
            targetAlphaValue = 0f
        }
    }

    // Toggled by the MENU key and by a long centre press.
    var showQuantumOverlay by remember { mutableStateOf(false) }

    // Keyed on the stream, so a swapped channel starts from its own guide, not the previous one's
    var epgProgramList by remember(activeChannel.streamUrl) {
        // The seed comes only from the channel's current-programme title, with a leading "Now: "
        // removed. The effect below replaces it only when it finds a non-empty schedule.
        mutableStateOf(
            if (activeChannel.epgNowTitle.isNotBlank()) {
                listOf(EpgProgramEntry("NOW", activeChannel.epgNowTitle.removePrefix("Now: ")))
            } else emptyList()
        )
    }

    // Remembered without keys, so one engine instance serves every channel shown during this
    // composition.
    val epgEngine = remember { com.example.iptvplayer.network.EpgSyncEngine() }
    val ctx = LocalContext.current

    // -1 when the active stream is not in the list; the up/down handlers check for that before
    // indexing.
    val currentIndex = channelListContext.indexOfFirst { it.streamUrl == activeChannel.streamUrl }

    // Looks up the guide in three steps and stops at the first that yields entries: by channel ID
    // in the database, then by a name keyword in the database, then a network fetch. On-demand
    // titles skip all of it.
    LaunchedEffect(activeChannel.streamUrl) {
        if (activeChannel.isVod) return@LaunchedEffect
        try {
            val epgDao = com.example.iptvplayer.data.AppDatabase.getDatabase(ctx).epgProgramDao()
            var entities = withContext(kotlinx.coroutines.Dispatchers.IO) {
                epgDao.getProgramsForChannel(activeChannel.channelId)
            }
            // Name fallback: take the first six characters, lowercase them and keep only letters
            // and digits. For example "BBC One HD" gives "BBC On" and then "bbcon". A name of only
            // symbols gives a blank key and skips the search.
            if (entities.isEmpty()) {
                val nameKey = activeChannel.name.take(6).lowercase().filter { it.isLetterOrDigit() }
                if (nameKey.isNotBlank()) {
                    entities = withContext(kotlinx.coroutines.Dispatchers.IO) {
                        epgDao.searchProgramsByChannelKeyword(nameKey)
                    }
                }
            }
            if (entities.isNotEmpty()) {
                epgProgramList = entities.map {
                    EpgProgramEntry(
                        time = "${it.startTimeFormatted} - ${it.endTimeFormatted}",
                        title = it.title
                    )
                }
            } else {
                // The network fetch runs only when both a saved username and a saved password
                // exist; both are URL-encoded before they go into the query string.
                val sharedPrefs = ctx.getSharedPreferences("sync_stream_prefs", android.content.Context.MODE_PRIVATE)
                val username = sharedPrefs.getString("saved_username", "") ?: ""
                val password = sharedPrefs.getString("saved_password", "") ?: ""
                if (username.isNotBlank() && password.isNotBlank()) {
                    val encodedUser = java.net.URLEncoder.encode(username, "UTF-8")
                    val encodedPass = java.net.URLEncoder.encode(password, "UTF-8")
                    val xmltvUrl = "https://portal.novaview.example/xmltv.php?username=$encodedUser&password=$encodedPass"
                    val parsedList = withContext(kotlinx.coroutines.Dispatchers.IO) {
                        epgEngine.fetchLiveEpgForChannel(
                            epgUrl = xmltvUrl,
                            targetChannelId = activeChannel.channelId,
                            targetChannelName = activeChannel.name
                        )
                    }
                    // An empty fetch result leaves the seeded list unchanged.
                    if (parsedList.isNotEmpty()) {
                        epgProgramList = parsedList
                    }
                }
            }
        } catch (ignore: Exception) {}
    }

    // Keyed on isVod, so swapping between two live channels reuses one player, while switching
    // between live and on-demand asks the engine again with the negated isVod flag.
    val exoPlayer = remember(activeChannel.isVod) {
        playerEngine.getOrCreatePlayer(!activeChannel.isVod)
    }

    // On-demand titles resume from their stored position; live streams always start from 0.
    LaunchedEffect(activeChannel.streamUrl) {
        val startPos = if (activeChannel.isVod) {
            com.example.iptvplayer.data.PlaybackPositionManager.getPosition(ctx, activeChannel.streamUrl)
        } else 0L
        playerEngine.loadStream(activeChannel.streamUrl, !activeChannel.isVod, startPos)
    }

    // These three values mirror the player for the UI. The loop below refreshes them every 500 ms,
    // and the slider also writes the position directly when it seeks.
    var isPlaying by remember { mutableStateOf(true) }
    var playbackPositionMs by remember { mutableStateOf(0L) }
    var totalDurationMs by remember { mutableStateOf(0L) }

    // Runs for as long as this player instance stays in the composition. Negative raw values, such
    // as Media3's unset-time marker for an unknown duration, are clamped to 0.
    LaunchedEffect(exoPlayer) {
        while (true) {
            isPlaying = exoPlayer.isPlaying
            val rawPos = exoPlayer.currentPosition
            val rawDur = exoPlayer.duration
            playbackPositionMs = if (rawPos > 0) rawPos else 0L
            totalDurationMs = if (rawDur > 0) rawDur else 0L

            // Resume data is written only after 2 s of on-demand playback, so a title opened and
            // closed at once keeps its earlier position. Each poll also records a recently-watched
            // row, built from the position just saved.
            if (activeChannel.isVod && playbackPositionMs > 2_000L) {
                com.example.iptvplayer.data.PlaybackPositionManager.savePosition(ctx, activeChannel.streamUrl, playbackPositionMs)
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    com.example.iptvplayer.data.AppDatabase.getDatabase(ctx).recentlyWatchedDao().insert(
                        com.example.iptvplayer.data.RecentlyWatchedEntity(
                            streamUrl = activeChannel.streamUrl,
                            name = activeChannel.name,
                            channelId = activeChannel.channelId,
                            logoUrl = activeChannel.logoUrl,
                            category = activeChannel.groupTitle,
                            isVod = activeChannel.isVod,
                            watchedTimestamp = System.currentTimeMillis(),
                            playbackPositionMs = com.example.iptvplayer.data.PlaybackPositionManager.getPosition(ctx, activeChannel.streamUrl)
                        )
                    )
                }
            }
            // The 500 ms period sets how fresh the on-screen time and progress are and how often
            // the position is saved.
            kotlinx.coroutines.delay(500)
        }
    }

    // Runs when the stream changes or the screen leaves composition, and saves the final position
    // using the same 2 s threshold as the polling loop.
    DisposableEffect(activeChannel.streamUrl) {
        onDispose {
            if (activeChannel.isVod) {
                val currentPos = if (exoPlayer.currentPosition > 0) exoPlayer.currentPosition else 0L
                if (currentPos > 2_000L) {
                    com.example.iptvplayer.data.PlaybackPositionManager.savePosition(ctx, activeChannel.streamUrl, currentPos)
                    // Launched in GlobalScope so the database write can finish after this
                    // composition, and its scopes, are gone.
                    kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                        com.example.iptvplayer.data.AppDatabase.getDatabase(ctx).recentlyWatchedDao().insert(
                            com.example.iptvplayer.data.RecentlyWatchedEntity(
                                streamUrl = activeChannel.streamUrl,
                                name = activeChannel.name,
                                channelId = activeChannel.channelId,
                                logoUrl = activeChannel.logoUrl,
                                category = activeChannel.groupTitle,
                                isVod = activeChannel.isVod,
                                watchedTimestamp = System.currentTimeMillis(),
                                playbackPositionMs = currentPos
                            )
                        )
                    }
                }
            }
        }
    }

    // Hardware-accurate press tracking timestamp
    var centerSelectPressStartTimeMs by remember { mutableLongStateOf(0L) }

    // The root box takes clicks and key events. A click hides a visible HUD, which starts the 5 s
    // fade, or shows a hidden HUD at once.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable {
                // Compares the target rather than the animated alpha, so a click during a fade-out
                // shows the HUD again instead of hiding it twice.
                if (targetAlphaValue > 0f) {
                    targetAlphaValue = 0f
                } else {
                    isOverlayRequested = true
                    targetAlphaValue = 1f
                }
            }
            .onKeyEvent { keyEvent ->
                val keyCode = keyEvent.nativeKeyEvent.keyCode
                // Returning true consumes the key; false lets it pass on to other handlers.
                val keyAction = keyEvent.type

                // Every key-down shows the HUD, including keys this handler does not consume.
                if (keyAction == KeyEventType.KeyDown) {
                    // Wake up controls/UI on ANY key press
                    isOverlayRequested = true
                    targetAlphaValue = 1f

                    val centerKeys = setOf(
                        android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                        android.view.KeyEvent.KEYCODE_ENTER
                    )

                    when (keyCode) {
                        android.view.KeyEvent.KEYCODE_DPAD_UP,
                        android.view.KeyEvent.KEYCODE_CHANNEL_UP -> {
                            // Channel up moves to the previous list entry (index - 1) and does
                            // nothing on the first entry, on an unlisted channel, or for on-demand
                            // titles. The key is still consumed.
                            if (!activeChannel.isVod && currentIndex > 0) {
                                onChannelSwapped(channelListContext[currentIndex - 1])
                            }
                            true
                        }
                        android.view.KeyEvent.KEYCODE_DPAD_DOWN,
                        android.view.KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                            // Channel down moves to index + 1. The -1 check stops an unlisted
                            // channel from jumping to entry 0.
                            if (!activeChannel.isVod && currentIndex != -1 && currentIndex < channelListContext.lastIndex) {
                                onChannelSwapped(channelListContext[currentIndex + 1])
                            }
                            true
                        }
                        android.view.KeyEvent.KEYCODE_MENU -> {
                            showQuantumOverlay = !showQuantumOverlay
                            true
                        }
                        android.view.KeyEvent.KEYCODE_BACK -> {
                            onGoBack()
                            true
                        }
                        in centerKeys -> {
                            // Records only the first key-down of a press, so auto-repeated
                            // key-downs while the button is held do not move the start time.
                            if (centerSelectPressStartTimeMs == 0L) {
                                centerSelectPressStartTimeMs = System.currentTimeMillis()
                            }
                            true
                        }
                        else -> false
                    }
                } else if (keyAction == KeyEventType.KeyUp) {
                    val centerKeys = setOf(
                        android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                        android.view.KeyEvent.KEYCODE_ENTER
                    )
                    when (keyCode) {
                        in centerKeys -> {
                            // A press held 700 ms or longer counts as a long press. If no key-down
                            // was recorded, the start is 0 and the elapsed value is the whole
                            // clock reading, so the press also counts as long.
                            val duration = System.currentTimeMillis() - centerSelectPressStartTimeMs
                            // Reset to 0 so the next press records a new start time.
                            centerSelectPressStartTimeMs = 0L
                            if (duration >= 700L) {
                                // Long Press: toggle the quantum overlay flag
                                showQuantumOverlay = !showQuantumOverlay
                            } else {
                                // Short Click: Toggle Play/Pause
                                if (exoPlayer.isPlaying) {
                                    // Reads the live player state rather than the polled
                                    // isPlaying, so a quick second press sees the current state.
                                    exoPlayer.pause()
                                } else {
                                    exoPlayer.play()
                                }
                            }
                            true
                        }
                        else -> false
                    }
                } else false
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Render native ExoPlayer surface backbone
        AndroidView(
            factory = { context ->
                val playerView = LayoutInflater.from(context)
                    .inflate(R.layout.player_view_texture, null) as PlayerView
                playerView.apply {
                    // keepScreenOn stops the display from sleeping while this view is attached;
                    // update sets it again on each pass.
                    player = exoPlayer
                    keepScreenOn = true
                }
                playerView
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                if (view.player != exoPlayer) {
                    // Reattaches the view when a live/on-demand switch has produced a different
                    // player instance.
                    view.player = exoPlayer
                }
                view.keepScreenOn = true
            }
        )

        // The HUD is left out of composition once the fade drops below 1% opacity, so its controls
        // cannot be clicked while they are invisible.
        if (animatedHudAlpha > 0.01f) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = animatedHudAlpha }
                    .padding(24.dp)
            ) {
                val isVod = activeChannel.isVod
                // Read from the player during composition, not from polled state. The icon updates
                // when something else triggers a recomposition, such as the 500 ms poll changing
                // the position.
                val isPlayingState = exoPlayer.isPlaying

                // Maintain mutable state for local immediate UI updates
                var localIsFavorite by remember(activeChannel.channelId, activeChannel.isFavorite) {
                    // Keyed on the channel and its incoming favourite flag, so a new channel or an
                    // updated flag from the caller replaces the local toggle.
                    mutableStateOf(activeChannel.isFavorite)
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(8.dp),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    UnifiedControlBox(
                        isVod = isVod,
                        isPlaying = isPlayingState,
                        isFavorite = localIsFavorite,
                        onPrevOrDown = {
                            if (!isVod && currentIndex != -1 && currentIndex < channelListContext.lastIndex) {
                                // "Down" in live mode moves to the next list entry (index + 1),
                                // the same as the DPAD_DOWN key. For on-demand titles it rewinds
                                // 10 s, stopping at 0; for example 5_000 ms seeks to 0.
                                onChannelSwapped(channelListContext[currentIndex + 1])
                            } else if (isVod) {
                                val newPos = (playbackPositionMs - 10_000L).coerceAtLeast(0L)
                                exoPlayer.seekTo(newPos)
                            }
                        },
                        onNextOrUp = {
                            if (!isVod && currentIndex > 0) {
                                onChannelSwapped(channelListContext[currentIndex - 1])
                            } else if (isVod) {
                                // Forward seeks are capped at the known duration. When the
                                // duration is unknown (0), the cap turns any forward seek into a
                                // seek to 0.
                                val newPos = (playbackPositionMs + 10_000L).coerceAtMost(totalDurationMs)
                                exoPlayer.seekTo(newPos)
                            }
                        },
                        onTogglePlay = { if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play() },
                        onToggleFavorite = {
                            onToggleFavorite(activeChannel.copy(isFavorite = localIsFavorite))
                            localIsFavorite = !localIsFavorite
                        },
                        onBack = { onGoBack() },
                        onHome = { onReturnToHub() }
                    )

                    // weight(1f) gives the guide and progress panel all the row width the control
                    // box leaves free.
                    Box(modifier = Modifier.weight(1f)) {
                        Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
                            // EPG and Stress Dashboard merged in
                            if (isVod) {
                                // On-demand titles get an empty programme list and fixed
                                // descriptive fields instead of guide data.
                                PlayerEpgOverlay(
                                    activeChannelName = activeChannel.name,
                                    currentEpgProgramList = emptyList(),
                                    onProgramBlockClicked = { },
                                    isVod = true,
                                    vodYear = "2024",
                                    vodRating = "PG-13",
                                    vodOverview = "Feature presentation video streamed in native high-definition digital sound and crisp video clarity.",
                                    vodCast = "Hollywood Showcase Production Cast & Crew",
                                    isVaultMode = activeChannel.isAdult || isVaultMode
                                )
                            } else {
                                // Live channels show the schedule built by the guide lookup above.
                                // Both branches turn on vault mode when the channel is adult or
                                // the caller asked for it.
                                PlayerEpgOverlay(
                                    activeChannelName = activeChannel.name,
                                    currentEpgProgramList = epgProgramList,
                                    onProgramBlockClicked = { },
                                    isVaultMode = activeChannel.isAdult || isVaultMode
                                )
                            }

                            // --- Merged Stress Dashboard directly below the EPG Overlay Box ---
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(graniteGlassHeavy, RoundedCornerShape(8.dp))
                                    .border(BorderStroke(0.8.dp, goldGlassBorder), RoundedCornerShape(8.dp))
                                    .padding(horizontal = 10.dp, vertical = 5.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Row with elapsed and total times
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = formatDuration(playbackPositionMs),
                                        color = luxuryGoldBright,
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    // Live streams show a fixed label instead of a total time,
                                    // because their duration stays 0.
                                    Text(
                                        text = if (isVod) formatDuration(totalDurationMs) else "NOVAVIEW LIVE BROADCAST",
                                        color = platinumSilver,
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                                Spacer(modifier = Modifier.height(2.dp))
                                // Progress slider; without a known duration it rests at the midpoint
                                val progressFraction = if (totalDurationMs > 0) {
                                    // For example 900_000 ms out of 3_600_000 ms gives 0.25. With
                                    // no known duration the slider sits at 0.5.
                                    playbackPositionMs.toFloat() / totalDurationMs.toFloat()
                                } else 0.5f

                                Slider(
                                    value = progressFraction,
                                    onValueChange = { newFraction ->
                                        if (isVod) {
                                            // The new fraction is scaled back to milliseconds, so
                                            // 0.25 of 3_600_000 ms seeks to 900_000. The position
                                            // state is set at once so the thumb does not snap back
                                            // before the next poll. Drags on live streams are
                                            // ignored.
                                            val seekTargetMs = (newFraction * totalDurationMs).toLong()
                                            exoPlayer.seekTo(seekTargetMs)
                                            playbackPositionMs = seekTargetMs
                                        }
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(12.dp),
                                    colors = SliderDefaults.colors(
                                        thumbColor = luxuryGoldBright,
                                        activeTrackColor = luxuryGoldBright,
                                        inactiveTrackColor = graniteDarkCard
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stateless control panel. It shows a title, then a row with rewind/previous, a round play/pause
 * button and forward/next, then a row with back, home and favourite. Every tap only calls the
 * matching callback, and the labels and icons follow the isVod, isPlaying and isFavorite inputs.
 */
@Composable
fun UnifiedControlBox(
    isVod: Boolean,
    isPlaying: Boolean,
    isFavorite: Boolean,
    onPrevOrDown: () -> Unit,
    onNextOrUp: () -> Unit,
    onTogglePlay: () -> Unit,
    onToggleFavorite: () -> Unit,
    onBack: () -> Unit,
    onHome: () -> Unit
) {
    // The gold border and raised shadow set the panel apart from the video behind it.
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = graniteGlassHeavy,
        border = BorderStroke(1.2.dp, goldGlassBorder),
        shadowElevation = 10.dp
    ) {
        // The column centres both rows, so the narrower second row sits under the middle of the
        // first.
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Drawn Header: "Unified Control Box"
            Text(
                text = "Unified Control Box",
                color = luxuryGoldBright,
                fontSize = 11.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                letterSpacing = 0.5.sp
            )

            // 3-Column Layout
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Row 1: Left Column (Prev/Down)
                Column(
                    modifier = Modifier.clickable { onPrevOrDown() },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The arrow glyph is the same in both modes; only the caption below it changes
                    // with isVod.
                    Text("◄◄", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black)
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = if (isVod) "10s Rewind" else "Channel Down",
                        color = platinumSilver,
                        fontSize = 7.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Center: Massive Outline Circle Play/Pause Toggle
                Surface(
                    modifier = Modifier
                        .size(46.dp)
                        .clickable { onTogglePlay() },
                    shape = CircleShape,
                    color = graniteDarkCard,
                    border = BorderStroke(2.5.dp, luxuryGoldBright)
                ) {
                    // The circular button shows one glyph while playing and another while paused,
                    // taken from the isPlaying input.
                    Box(contentAlignment = Alignment.Center) {
                        Text(
                            text = if (isPlaying) "\u275A\u275A" else "\u25B6",
                            color = luxuryGoldBright,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }

                // Row 1: Right Column (Next/Up)
                Column(
                    modifier = Modifier.clickable { onNextOrUp() },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Mirrors the left column: it calls onNextOrUp, and its caption reads fast
                    // forward for on-demand titles or channel up for live.
                    Text("►►", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black)
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = if (isVod) "10s Fast Forward" else "Channel Up",
                        color = platinumSilver,
                        fontSize = 7.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Row 2: Back, Home, Favorite
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back
                Surface(
                    modifier = Modifier
                        .size(38.dp, 28.dp)
                        .clickable { onBack() },
                    shape = RoundedCornerShape(8.dp),
                    color = graniteDarkCard,
                    border = BorderStroke(1.dp, goldGlassBorder)
                ) {
                    // Calls onBack; the caller decides where back leads.
                    Box(contentAlignment = Alignment.Center) {
                        Text("\u21A9", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // Home
                Surface(
                    modifier = Modifier
                        .size(38.dp, 28.dp)
                        .clickable { onHome() },
                    shape = RoundedCornerShape(8.dp),
                    color = graniteDarkCard,
                    border = BorderStroke(1.dp, Color(0xFF00FF66).copy(alpha = 0.8f))
                ) {
                    // Only this button has a green border, which marks home apart from the
                    // gold-bordered back and favourite buttons.
                    Box(contentAlignment = Alignment.Center) {
                        Text("\u2302", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // Favorite
                Surface(
                    modifier = Modifier
                        .size(38.dp, 28.dp)
                        .clickable { onToggleFavorite() },
                    shape = RoundedCornerShape(8.dp),
                    color = if (isFavorite) luxuryGoldBright.copy(alpha = 0.35f) else graniteDarkCard,
                    border = BorderStroke(1.5.dp, if (isFavorite) luxuryGoldBright else goldGlassBorder)
                ) {
                    // The star's fill, colour and border all follow isFavorite, so the button
                    // shows the caller's current flag.
                    Box(contentAlignment = Alignment.Center) {
                        Text(
                            text = if (isFavorite) "\u2605" else "\u2606",
                            color = if (isFavorite) luxuryGoldBright else Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
