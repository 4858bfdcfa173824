/*
 * Builds the home dashboard: a header with live and VOD counts above a vertical stack of up to
 * four horizontally auto-scrolling ribbons, two of logo shortcuts and two of channel or VOD tiles.
 * Each ribbon's contents come from allChannels through remember blocks, and all four switch to
 * adult-only lists when isAdultVaultMode is set. One LaunchedEffect per ribbon drives its
 * scrolling and pauses it while the row is focused or was recently touched, using focus flags and
 * interaction timestamps that the ribbon callbacks write. A background pass matches live channels
 * against a fixed name list and picks VOD posters, storing both in RibbonCache and in state so the
 * ribbons recompose. A back press either leaves vault mode or opens an exit dialog.
 */
package com.example.iptvplayer.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.iptvplayer.R
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.data.isSeriesItem
import com.example.iptvplayer.navigation.BackStackManager
import com.example.iptvplayer.navigation.RootBackHandler
import com.example.iptvplayer.network.ClientDisplaySanitizer
import com.example.iptvplayer.ui.focus.neonFocusGreen
import com.example.iptvplayer.ui.header.SystemStatusDashboard
import com.example.iptvplayer.ui.header.rememberTelemetryManager
import com.example.iptvplayer.ui.neural.NeuralBrainBackground
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.goldGlassBorder
import com.example.iptvplayer.ui.theme.graniteGlassHeavy
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Tapping a tile reports the tapped entity together with the full list of the ribbon it came from,
 * so the caller receives the surrounding items as well.
 */
@Composable
fun MainStreamingDashboard(
    allChannels: List<ChannelEntity>,
    uiMode: AppUiMode,
    onLogoDoubleTapped: () -> Unit,
    onChannelSelected: (ChannelEntity, List<ChannelEntity>) -> Unit,
    onShortcutSelected: (String) -> Unit,
    onMoviesSelected: () -> Unit = NoOpMoviesSelected,
    onSeriesSelected: () -> Unit = NoOpSeriesSelected,
    onAllChannelsSelected: () -> Unit = NoOpAllChannelsSelected,
    onRefreshClicked: () -> Unit = NoOpRefreshClicked,
    onSettingsSelected: () -> Unit = NoOpSettingsSelected,
    backStackManager: BackStackManager? = null,
    onExit: () -> Unit = NoOpExit,
    isAdultVaultMode: Boolean = false,
    onExitVaultMode: () -> Unit = NoOpDashboardAction
) {
    val telemetryManager = rememberTelemetryManager()
    // Registered only when a back stack manager is supplied, and that handler's exit is routed to
    // onExit.
    if (backStackManager != null) RootBackHandler(backStackManager) { onExit() }

    // The MutableState is kept as an object, as well as through the delegated var below, because
    // the dialog content is given the state itself together with onExit.
    val showExitAppreciationDialogState = remember { mutableStateOf(false) }
    var showExitAppreciationDialog by showExitAppreciationDialogState
    // Always enabled. In vault mode a back press only leaves the vault; outside it, back opens the
    // exit dialog instead of calling onExit directly.
    BackHandler(enabled = true) {
        if (isAdultVaultMode) {
            onExitVaultMode()
        } else {
            showExitAppreciationDialog = true
        }
    }

    val focusNeonGreen = neonFocusGreen
    val backgroundBlackGreen = Color(0xFF030712)

    // Logo ribbons shown outside vault mode
    val activeRibbon1Items = listOf(
        "Pluto TV",
        "Tubi TV",
        "XUMO Free Movies & TV",
        "The Roku Channel",
        "Plex Live TV",
        "Freevee",
        "Redbox Free TV",
        "PBS App"
    )

    val activeRibbon2Items = listOf(
        "YouTube",
        "Netflix",
        "Disney+",
        "Prime Video",
        "Hulu",
        "Apple TV+",
        "Max (HBO)",
        "Paramount+",
        "DirecTV Stream",
        "FuboTV",
        "Starz",
        "Philo",
        "BritBox",
        "Showtime"
    )

    // Thirty target names, matched in order by the background build. Each adds at most one
    // channel, so the mapped ribbon holds at most 30 entries even though a take(50) is applied
    // later.
    val top50TargetNetworks = listOf(
        "ABC", "CBS", "NBC", "FOX", "PBS",
        "CNN", "Fox News", "MSNBC", "CNBC", "BBC HD News", "Bloomberg TV",
        "FS2", "NBA Premium TV", "NHL Network", "Golf Channel", "Big Ten Network",
        "AMC", "FX", "E! Entertainment", "Nickelodeon", "Cartoon Network", "Comedy Central", "Food Network", "History Channel", "Discovery Channel", "National Geographic", "A&E", "GO Network",
        "Redbox", "Paramount Network"
    )

    // Remembered with no keys, so the 48 sample entities are built once and get channel ids
    // vod_sample_0 to vod_sample_47 from their list positions. All of them share the same
    // streamUrl.
    val movieTitles = remember {
        listOf(
            "Dune: Part Two", "Oppenheimer", "Spider-Man: Across the Spider-Verse", "The Batman", "Top Gun: Maverick",
            "Avatar: The Way of Water", "Interstellar", "Inception", "The Dark Knight", "Gladiator II",
            "Kingdom of the Planet of the Apes", "Godzilla x Kong", "Civil War", "Furiosa: A Mad Max Saga", "Deadpool & Wolverine",
            "Alien: Romulus", "Beetlejuice Beetlejuice", "Twisters", "Wicked", "Moana 2",
            "Inside Out 2", "Despicable Me 4", "Kung Fu Panda 4", "The Super Mario Bros. Movie", "Barbie",
            "John Wick: Chapter 4", "Mission: Impossible - Dead Reckoning", "Guardians of the Galaxy Vol. 3", "Spider-Man: No Way Home", "Avengers: Endgame",
            "The Matrix", "Pulp Fiction", "Fight Club", "The Shawshank Redemption", "Forrest Gump",
            "Goodfellas", "The Godfather", "Jurassic Park", "Titanic", "Star Wars: Episode V",
            "Blade Runner 2049", "The Terminator", "Alien", "Back to the Future", "Gladiator",
            "The Prestige", "Whiplash", "La La Land"
        ).mapIndexed { i, title ->
            ChannelEntity(
                streamUrl = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8",
                channelId = "vod_sample_$i",
                name = title,
                groupTitle = "VOD MOVIES",
                logoUrl = getMovieAssetPosterUrl(title),
                isVod = true,
                stateOrRegion = "VOD",
                genreCategory = "Popular Movies"
            )
        }
    }

    // Starts with whatever RibbonCache currently holds. The build in the allChannels effect
    // replaces it.
    val mappedTop50Ribbon = remember {
        mutableStateOf(RibbonCache.cachedMappedTop50Ribbon)
    }
    // Falls back to the 48 sample titles when the cache is empty, so this list is non-empty until
    // the build publishes its result, which may be an empty list.
    val popularVodMovies = remember {
        val hasCache = RibbonCache.cachedPopularVodMovies.isNotEmpty()
        mutableStateOf(if (hasCache) RibbonCache.cachedPopularVodMovies else movieTitles)
    }

    // Live favorites and all non-adult live channels
    val favoriteChannels = remember(allChannels) { allChannels.filter { !it.isVod && it.isFavorite } }
    // Excludes VOD and adult entries. Its first 50 items stand in for the mapped networks while
    // mappedTop50Ribbon is empty.
    val liveChannels = remember(allChannels) { allChannels.filter { !it.isVod && !it.isAdult } }

    // Favorites plus the mapped top 50 networks (or the first 50 live channels) for ribbon 3
    val top50Source = if (mappedTop50Ribbon.value.isNotEmpty()) mappedTop50Ribbon.value else liveChannels.take(50)
    // The keys cover every input of top50Source, including mappedTop50Ribbon.value and
    // liveChannels, so the list rebuilds when the background build lands. An entry is kept only if
    // its cleaned, lowercased name avoids six excluded substrings and getLocalDrawableResForTile
    // finds a drawable for its raw name.
    val activeRibbon3Source = remember(favoriteChannels, mappedTop50Ribbon.value, liveChannels, isAdultVaultMode) {
        val combined = (favoriteChannels + top50Source).filter { channel ->
            val cleanName = ClientDisplaySanitizer.cleanChannelTitle(channel.name).lowercase(Locale.US)
            !cleanName.contains("dgo") && !cleanName.contains("digo") && !cleanName.contains("24/7") && !cleanName.contains("backup") &&
            !cleanName.contains("xumo") && !cleanName.contains("espn") && getLocalDrawableResForTile(channel.name) != null
        }
        // Deduplicates on the cleaned title reduced to lowercase letters and digits, keeping the
        // first occurrence, so favorites come before network matches. For example, cleaned titles
        // "News 24 HD" and "news-24 hd" both key to news24hd, and only the first is kept.
        val uniqueByName = combined.distinctBy {
            ClientDisplaySanitizer.cleanChannelTitle(it.name).lowercase(Locale.US).replace(Regex("[^a-z0-9]"), "")
        }
        // If filtering removes everything, the unfiltered top50Source is used instead, so in that
        // case ribbon 3 can hold entries without a local drawable.
        if (uniqueByName.isNotEmpty()) uniqueByName.take(50) else top50Source
    }

    // Non-adult VOD movies (series excluded)
    val vodMovies = remember(allChannels) {
        allChannels.filter { it.isVod && !it.isAdult && !it.isSeriesItem() }
    }

    // popularVodMovies starts either as a non-empty cache or as the sample list, so vodMovies is
    // used only after the build publishes an empty list.
    val popularMovies = remember(allChannels, popularVodMovies.value) {
        // Recomputed when allChannels changes and when the background build reassigns popularVodMovies.
        if (popularVodMovies.value.isNotEmpty()) {
            popularVodMovies.value
        } else {
            vodMovies
        }
    }

    // Non-adult VOD or series items that are favorites or recently watched
    val recentOrFavorite = remember(allChannels) {
        // The double negation equals isVod || isSeriesItem(), so series items count even when not
        // flagged as VOD, while plain live channels are excluded.
        allChannels.filter { !(!it.isVod && !it.isSeriesItem()) && !it.isAdult && (it.isFavorite || it.isRecent) }
    }

    // Favorites/recents plus VOD movies, deduplicated by name, top 50
    val seriesOrCollections = remember(recentOrFavorite, vodMovies, popularMovies, isAdultVaultMode) {
        // Duplicates by trimmed, lowercased name keep their first occurrence, so a favorite or
        // recent item wins over a same-named plain VOD movie.
        val combined = (recentOrFavorite + vodMovies).distinctBy { it.name.trim().lowercase(Locale.ROOT) }
        // Falls back to popularMovies only when there are no non-adult VOD movies and no favorite
        // or recent VOD or series items.
        if (combined.isNotEmpty()) combined.take(50) else popularMovies.take(50)
    }

    val adultLogos = remember {
        listOf(
            "Pornhub", "XVideos", "Brazzers", "Reality Kings", "Naughty America",
            "BangBros", "Evil Angel", "Digital Playground", "Blacked", "Vixen",
            "Tushy", "Adult Time", "Chaturbate", "Stripchat", "OnlyFans",
            "Playboy", "Hustler"
        )
    }

    val adultLiveChannels = remember(allChannels) {
        allChannels.filter { it.isAdult && !it.isVod }
    }

    val adultVodMovies = remember(allChannels) {
        allChannels.filter { it.isAdult && it.isVod && !it.isSeriesItem() }
    }

    // Takes every adult entry, live or VOD, and this list is the first choice for ribbon 4 in
    // vault mode.
    val adultSeriesOrCollections = remember(allChannels) {
        allChannels.filter { it.isAdult }
    }

    // One list state per ribbon so each row scrolls and focuses independently
    val listStateRibbon1 = rememberLazyListState()
    val listStateRibbon2 = rememberLazyListState()
    val listStateRibbon3 = rememberLazyListState()
    val listStateRibbon4 = rememberLazyListState()

    // The ribbon callbacks write these focus flags and the timestamps below, and the scroll
    // effects read them. Both are effect keys, so each change restarts that ribbon's loop.
    var isRibbon1Focused by remember { mutableStateOf(false) }
    var isRibbon2Focused by remember { mutableStateOf(false) }
    var isRibbon3Focused by remember { mutableStateOf(false) }
    var isRibbon4Focused by remember { mutableStateOf(false) }

    // Auto-scrolling pauses for 4 seconds after an interaction in that row
    var lastRibbon1InteractTime by remember { mutableLongStateOf(0L) }
    var lastRibbon2InteractTime by remember { mutableLongStateOf(0L) }
    var lastRibbon3InteractTime by remember { mutableLongStateOf(0L) }
    var lastRibbon4InteractTime by remember { mutableLongStateOf(0L) }

    // Logo ribbons switch to the adult logos in vault mode
    val ribbon1Items = if (isAdultVaultMode) adultLogos else activeRibbon1Items
    // In vault mode ribbon 2 shows the same adult logo list as ribbon 1, in reverse order.
    val ribbon2Items = if (isAdultVaultMode) adultLogos.reversed() else activeRibbon2Items
    // In vault mode ribbon 3 prefers adult VOD movies and uses adult live channels only when there
    // are none.
    val ribbon3List = if (isAdultVaultMode) {
        if (adultVodMovies.isNotEmpty()) adultVodMovies else adultLiveChannels
    } else {
        activeRibbon3Source
    }
    // In vault mode ribbon 4 uses all adult entries. Outside vault mode it uses the deduplicated
    // favorites, recents and VOD list.
    val ribbon4List = if (isAdultVaultMode) {
        if (adultSeriesOrCollections.isNotEmpty()) adultSeriesOrCollections else adultVodMovies
    } else {
        seriesOrCollections
    }

    // Keyed on the focus flag and the last interaction time, so focusing or touching ribbon 1
    // cancels and relaunches this loop. The 4000 ms check then holds the row still until the pause
    // has run out.
    LaunchedEffect(isAdultVaultMode, ribbon1Items, isRibbon1Focused, lastRibbon1InteractTime) {
        if (ribbon1Items.isEmpty()) return@LaunchedEffect
        while (true) {
            val now = System.currentTimeMillis()
            // Only scroll ribbon 1 automatically if it's NOT actively focused and 4 seconds have passed since last interaction
            if (!isRibbon1Focused && now - lastRibbon1InteractTime >= 4000) {
                // At 0.4 px per 16 ms tick, the row moves forward about 25 px per second.
                listStateRibbon1.scrollBy(0.4f)
            }
            // The 16 ms delay sets the tick rate and suspends the loop between steps, so
            // cancelling the effect stops the loop at a suspension point.
            delay(16)
        }
    }

    LaunchedEffect(isAdultVaultMode, ribbon2Items, isRibbon2Focused, lastRibbon2InteractTime) {
        if (ribbon2Items.isEmpty()) return@LaunchedEffect
        // Start mid-list so the ribbon can keep scrolling backward
        if (listStateRibbon2.firstVisibleItemIndex == 0 && listStateRibbon2.firstVisibleItemScrollOffset == 0) {
            // Runs only while the list sits at its very start, so relaunches caused by focus or
            // interaction changes don't snap the row back to index 5000.
            listStateRibbon2.scrollToItem(5000, 0)
        }
        while (true) {
            val now = System.currentTimeMillis()
            if (!isRibbon2Focused && now - lastRibbon2InteractTime >= 4000) {
                // A negative delta scrolls toward the start, 0.55 px per 16 ms, or about 34 px per
                // second.
                listStateRibbon2.scrollBy(-0.55f)
            }
            delay(16)
        }
    }

    LaunchedEffect(isAdultVaultMode, activeRibbon3Source, isRibbon3Focused, lastRibbon3InteractTime) {
        // The check reads the normal source and both vault sources because ribbon 3 switches
        // between them with vault mode, and vault mode is a key.
        if (activeRibbon3Source.isEmpty() && adultVodMovies.isEmpty() && adultLiveChannels.isEmpty()) return@LaunchedEffect
        while (true) {
            val now = System.currentTimeMillis()
            if (!isRibbon3Focused && now - lastRibbon3InteractTime >= 4000) {
                // At 0.7 px per 16 ms, about 44 px per second forward, this is the fastest of the
                // four ribbons.
                listStateRibbon3.scrollBy(0.7f)
            }
            delay(16)
        }
    }

    LaunchedEffect(isAdultVaultMode, seriesOrCollections, isRibbon4Focused, lastRibbon4InteractTime) {
        // Uses the same relaunch rules as ribbon 2. The guard checks both the normal and the adult
        // series lists because vault mode swaps ribbon 4's source.
        if (seriesOrCollections.isEmpty() && adultSeriesOrCollections.isEmpty()) return@LaunchedEffect
        // Start mid-list and scroll backward
        if (listStateRibbon4.firstVisibleItemIndex == 0 && listStateRibbon4.firstVisibleItemScrollOffset == 0) {
            listStateRibbon4.scrollToItem(5000, 0)
        }
        while (true) {
            val now = System.currentTimeMillis()
            if (!isRibbon4Focused && now - lastRibbon4InteractTime >= 4000) {
                // Scrolls backward at 0.45 px per 16 ms, about 28 px per second.
                listStateRibbon4.scrollBy(-0.45f)
            }
            delay(16)
        }
    }

    // Keyed on allChannels, so a new channel list cancels any build in progress and starts it
    // again. The exception is when both cached ribbons are already non-empty: then the cache is
    // reused even though the channels changed.
    LaunchedEffect(allChannels) {
        // Use the cached ribbons when both are available
        if (RibbonCache.cachedMappedTop50Ribbon.isNotEmpty() && RibbonCache.cachedPopularVodMovies.isNotEmpty()) {
            mappedTop50Ribbon.value = RibbonCache.cachedMappedTop50Ribbon
            popularVodMovies.value = RibbonCache.cachedPopularVodMovies
            return@LaunchedEffect
        }

        // Build the ribbon items off the main thread
        withContext(Dispatchers.Default) {
            // Filled in target order, so the ribbon follows the order of top50TargetNetworks, not
            // the order of allChannels.
            val mappedList = mutableListOf<ChannelEntity>()
            // Only non-VOD entries are candidates for the network matches.
            val candidates = allChannels.filter { !it.isVod }

            // For each target, find returns the first candidate in allChannels order that passes
            // the filters and whose name or group title contains the target, ignoring case. A
            // two-letter target also matches inside longer words.
            top50TargetNetworks.forEach { target ->
                val match = candidates.find { c ->
                    run {
                        val cleanName = ClientDisplaySanitizer.cleanChannelTitle(c.name).lowercase(Locale.US)
                        if (cleanName.contains("dgo") || cleanName.contains("digo") || cleanName.contains("24/7") || cleanName.contains("backup") ||
                            cleanName.contains("xumo") || cleanName.contains("espn")) {
                            return@find false
                        }
                        // Candidates without a local drawable are skipped, the same requirement
                        // that ribbon 3 applies.
                        if (getLocalDrawableResForTile(c.name) == null) return@find false
                        // return@find false above rejects only the current candidate, and find
                        // moves on to the next one.
                        c.name.contains(target, true) || c.groupTitle.contains(target, true)
                    }
                }
                // A match whose exact name is already in the list is dropped, unless the name
                // contains the one exempted substring. Since find returns the first passing
                // candidate, two targets that hit the same channel add it only once.
                if (match != null && !mappedList.any { it.name == match.name && !it.name.contains("Redbox", true) }) {
                    mappedList.add(match)
                }
            }

            // Written to the cache before the state update, using the same letters-and-digits
            // dedupe as ribbon 3. The take(50) never trims here, because at most 30 entries exist.
            RibbonCache.cachedMappedTop50Ribbon = mappedList.distinctBy {
                ClientDisplaySanitizer.cleanChannelTitle(it.name).lowercase(Locale.US).replace(Regex("[^a-z0-9]"), "")
            }.take(50)

            // Only non-adult VOD entries with a logo are kept, since this ribbon shows posters outside the vault.
            val vodMovies = allChannels.filter { c -> c.isVod && !c.isAdult && c.logoUrl.isNotEmpty() }
            val uniqueVod = vodMovies.distinctBy {
                ClientDisplaySanitizer.cleanChannelTitle(it.name).lowercase(Locale.US).replace(Regex("[^a-z0-9]"), "")
            }

            // Capped at 50 after the dedupe. An empty result is still cached and published, and
            // popularMovies then falls back to vodMovies.
            val finalVod = uniqueVod.take(50)

            RibbonCache.cachedPopularVodMovies = finalVod

            val finalMapped = RibbonCache.cachedMappedTop50Ribbon
            // The state writes switch back to the main dispatcher. finalMapped is read from the
            // cache field written a few lines above.
            withContext(Dispatchers.Main) {
                mappedTop50Ribbon.value = finalMapped
                popularVodMovies.value = finalVod
            }
        }
    }

    // Counts every non-VOD entry, favorite or not, and is passed to the header as its first count.
    val favoriteCount = remember(allChannels) { allChannels.count { !it.isVod } }
    val vodCount = remember(allChannels) { allChannels.count { it.isVod && !it.isSeriesItem() } }
    // Counts distinct names among VOD series items, so 10 episodes under two series names count as
    // 2. The header receives vodCount + seriesCount, so 40 movies plus those 2 gives 42.
    val seriesCount = remember(allChannels) {
        allChannels.filter { it.isVod && it.isSeriesItem() }.map { it.name }.toSet().size
    }

    val mode = LocalAppThemeMode.current
    // Only the dark granite theme uses NeuralBrainBackground, and vault mode overrides the theme
    // choice entirely.
    val isGranite = mode == AppThemeMode.DARK_GRANITE_GOLD_SILVER

    // The background is chosen in priority order: the vault video, then the granite animation,
    // then the bitmap image with an overlay Box drawn over it.
    Box(modifier = Modifier.fillMaxSize().background(backgroundBlackGreen)) {
        if (isAdultVaultMode) {
            VaultVideoBackground(modifier = Modifier.fillMaxSize())
        } else if (isGranite) {
            NeuralBrainBackground(Modifier.fillMaxSize(), false, mode)
        } else {
            Image(
                painter = painterResource(R.drawable.app_bg),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            Box(modifier = Modifier.fillMaxSize().background(Color(0xE6030712)))
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header receives the telemetry manager, the navigation callbacks and the counts
            // positionally. NoOpRibbonAction fills one of the callback slots.
            SystemStatusDashboard(
                telemetryManager,
                onAllChannelsSelected,
                onMoviesSelected,
                onRefreshClicked,
                onLogoDoubleTapped,
                NoOpRibbonAction,
                onExitVaultMode,
                onSettingsSelected,
                favoriteCount,
                vodCount + seriesCount,
                logoResId = R.drawable.app_logo,
                isVaultMode = isAdultVaultMode,
            )

            // Home ribbons stacked vertically under the header
            LazyColumn(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .padding(horizontal = 14.dp)
                    .padding(top = 44.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Ribbon 1: logo shortcuts, auto-scrolling forward
                item {
                    // Ribbons 1 and 2 are always added, even with an empty item list, while
                    // ribbons 3 and 4 are left out when their list is empty.
                    GranularBoxLogoRibbon(
                        title = if (isAdultVaultMode) "" else "Top 8 Free & News",
                        items = ribbon1Items,
                        listState = listStateRibbon1,
                        isFocusedState = isRibbon1Focused,
                        lastInteractTimeState = lastRibbon1InteractTime,
                        onFocusChanged = { focused ->
                            isRibbon1Focused = focused
                            if (focused) lastRibbon1InteractTime = System.currentTimeMillis()
                        },
                        onItemInteract = {
                            lastRibbon1InteractTime = System.currentTimeMillis()
                        },
                        isAdultMode = isAdultVaultMode,
                        onShortcutSelected = onShortcutSelected
                    )
                }

                // Ribbon 2: streaming service logos, auto-scrolling backward
                item {
                    // Gaining focus stamps the time, but losing focus does not. Focusing at t=0
                    // and leaving at t=10 s gives 10000 ms since the stamp, so scrolling resumes
                    // on the next tick. Leaving at t=1 s instead waits until t=4 s.
                    GranularBoxLogoRibbon(
                        title = if (isAdultVaultMode) "" else "Top 13 Streaming Services",
                        items = ribbon2Items,
                        listState = listStateRibbon2,
                        isFocusedState = isRibbon2Focused,
                        lastInteractTimeState = lastRibbon2InteractTime,
                        onFocusChanged = { focused ->
                            isRibbon2Focused = focused
                            if (focused) lastRibbon2InteractTime = System.currentTimeMillis()
                        },
                        onItemInteract = {
                            lastRibbon2InteractTime = System.currentTimeMillis()
                        },
                        isAdultMode = isAdultVaultMode,
                        onShortcutSelected = onShortcutSelected
                    )
                }

                // Ribbon 3: favorite and top network channels, auto-scrolling forward
                if (ribbon3List.isNotEmpty()) {
                    item {
                        // Selecting a tile passes ribbon3List as the second argument, so the
                        // caller gets exactly the list this row is showing, whether vault or
                        // normal.
                        GranularPosterRibbon(
                            title = if (isAdultVaultMode) "" else "Popular Movies",
                            channels = ribbon3List,
                            listState = listStateRibbon3,
                            isFocusedState = isRibbon3Focused,
                            lastInteractTimeState = lastRibbon3InteractTime,
                            onFocusChanged = { focused ->
                                isRibbon3Focused = focused
                                if (focused) lastRibbon3InteractTime = System.currentTimeMillis()
                            },
                            onItemInteract = {
                                lastRibbon3InteractTime = System.currentTimeMillis()
                            },
                            isAdultMode = isAdultVaultMode,
                            onChannelSelected = { ch -> onChannelSelected(ch, ribbon3List) }
                        )
                    }
                }

                // Ribbon 4: VOD items, auto-scrolling backward
                if (ribbon4List.isNotEmpty()) {
                    item {
                        // Wired the same way as ribbon 3, but with ribbon4List. In vault mode both
                        // poster ribbons have a blank title.
                        GranularCoverageRibbon(
                            title = if (isAdultVaultMode) "" else "All Channels",
                            channels = ribbon4List,
                            listState = listStateRibbon4,
                            isFocusedState = isRibbon4Focused,
                            lastInteractTimeState = lastRibbon4InteractTime,
                            onFocusChanged = { focused ->
                                isRibbon4Focused = focused
                                if (focused) lastRibbon4InteractTime = System.currentTimeMillis()
                            },
                            onItemInteract = {
                                lastRibbon4InteractTime = System.currentTimeMillis()
                            },
                            isAdultMode = isAdultVaultMode,
                            onChannelSelected = { ch -> onChannelSelected(ch, ribbon4List) }
                        )
                    }
                }
            }
        }

        // Shown only after a back press outside vault mode. Dismissing the dialog resets the flag
        // without calling onExit.
        if (showExitAppreciationDialog) {
            val colors = LocalSyncStreamColors.current
            Dialog(onDismissRequest = { showExitAppreciationDialog = false }) {
                Surface(
                    modifier = Modifier
                        .width(440.dp)
                        .wrapContentHeight()
                        .padding(16.dp),
                    shape = RoundedCornerShape(16.dp),
                    color = graniteGlassHeavy,
                    border = BorderStroke(1.5.dp, goldGlassBorder)
                ) {
                    // The content receives onExit and the dialog's MutableState, the same flag
                    // that the back handler sets to true.
                    MainStreamingDashboardExitContent(onExit, showExitAppreciationDialogState)
                }
            }
        }
    }
}
