/*
 * Renders the live TV guide: the channel list loses VOD and adult entries, then is narrowed by a
 * search box and a category chip before being shown as rows under a half-hour time header. The
 * screen owns two pieces of state, the search text and the selected category, and the filtered
 * list is recomputed whenever either one or the channel list changes. Each row comes from
 * ChannelListItem, whose programme titles are not read from any schedule data but built from the
 * channel name and the device clock by the four generator functions. The 140 dp channel column
 * width is repeated in the header cell, the row label and the cyan divider, so all three line up.
 */
package com.example.iptvplayer.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.R
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.ClientDisplaySanitizer
import com.example.iptvplayer.ui.header.HolographicSyncStreamTitle
import com.example.iptvplayer.ui.neural.NeuralBrainBackground
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Entry point of the guide. onSelectChannel fires from any programme cell and onToggleFavorite
 * from the star. onBackToHub is reached both from the header button and from system back.
 * onToggleFavorite and onVaultCodeTriggered default to shared no-op actions, so callers may leave
 * them out.
 */
@Composable
fun AdaptiveChannelDirectoryScreen(
    allChannels: List<ChannelEntity>,
    onSelectChannel: (ChannelEntity) -> Unit,
    onToggleFavorite: (ChannelEntity) -> Unit = AdaptiveChannelDirectoryNoOpChannelAction,
    onBackToHub: () -> Unit,
    onVaultCodeTriggered: () -> Unit = AdaptiveChannelDirectoryNoOpAction
) {
    // System back returns to the Main Hub, like the header button
    BackHandler {
        onBackToHub()
    }
    var searchQuery by remember { mutableStateOf("") }
    // Keyed on allChannels, so the VOD and adult exclusion runs again only when the caller passes
    // a different list. Every later count, filter and empty-state check works on this reduced
    // list.
    val baseChannels = remember(allChannels) {
        allChannels.filter { !it.isVod && !it.isAdult }
    }

    // Auto-select FAVORITES as the default category if user has starred any channels!
    val hasFavorites = baseChannels.any { it.isFavorite }
    // The favourites test only matters when this state is first created. Because the key is
    // baseChannels, a new channel list resets the selection; for example, a list with one starred
    // channel opens on FAVORITES, and one with none opens on ALL.
    val selectedCategoryState = remember(baseChannels) { mutableStateOf(if (hasFavorites) "FAVORITES" else "ALL") }
    val selectedCategory by selectedCategoryState

    // Each pair is a key and a chip label. The keys must match the branches of the category filter
    // below. "ALL" has no branch of its own and falls through to else, which matches every
    // channel.
    val categories = listOf(
        "FAVORITES" to "FAVORITES",
        "LOCAL" to "LOCAL AFFILIATES",
        "NEWS" to "NEWS",
        "FAMILY" to "KIDS & FAMILY",
        "MOVIES" to "MOVIES",
        "SPORTS" to "LIVE SPORTS",
        "ALL" to "ALL CHANNELS"
    )

    // === MASTER HUB FILTER (Search + Category) ===
    val filteredByCategoryAndSearch = remember(baseChannels, searchQuery, selectedCategory) {
        // Each channel is kept only if it passes both the search test and the category test.
        // Uppercased copies of the name and group are made once per channel and shared by all the
        // category branches.
        val filtered = baseChannels.filter { ch ->
            val nameUpper = ch.name.uppercase()
            val groupUpper = ch.groupTitle.uppercase()

            // Search filter (case-insensitive)
            val matchesSearch = if (searchQuery.isBlank()) true else {
                // A blank query matches everything. Otherwise the query is a case-insensitive
                // substring test against the raw channel name or group title, not against the
                // cleaned title shown in the row.
                ch.name.contains(searchQuery, ignoreCase = true) || ch.groupTitle.contains(searchQuery, ignoreCase = true)
            }

            // Category filter (highly robust multi-mask keyword clustering)
            val matchesCategory = when (selectedCategory) {
                "MOVIES" -> {
                    val moviesMasks = listOf("HBO", "CINEMAX", "SHOWTIME", "STARZ")
                    // These masks are plain substring tests, so a channel can land in several
                    // categories. For example, "CNBC" contains "NBC" and so matches both NEWS and
                    // LOCAL, and "FOX SPORTS" matches both SPORTS and LOCAL.
                    moviesMasks.any { nameUpper.contains(it) } || groupUpper.contains("MOVIES") || groupUpper.contains("CINEMA")
                }
                "SPORTS" -> {
                    val sportsMasks = listOf("ESPN", "FOX SPORTS", "FS1")
                    sportsMasks.any { nameUpper.contains(it) } || groupUpper.contains("SPORTS")
                }
                "NEWS" -> {
                    val newsMasks = listOf("CNN", "NEWS", "MSNBC", "CNBC")
                    newsMasks.any { nameUpper.contains(it) } || groupUpper.contains("NEWS")
                }
                "LOCAL" -> {
                    val localMasks = listOf("NBC", "CBS", "ABC", "KMIR", "FOX")
                    localMasks.any { nameUpper.contains(it) } || groupUpper.contains("LOCAL") || groupUpper.contains("AFFILIATE")
                }
                "FAVORITES" -> ch.isFavorite
                "KIDS", "FAMILY" -> {
                    // The chip key is "FAMILY". "KIDS" is also accepted here, so either key
                    // selects this same name and group test.
                    nameUpper.contains("DISNEY") || nameUpper.contains("NICK") || nameUpper.contains("CARTOON") || groupUpper.contains("KIDS") || groupUpper.contains("FAMILY")
                }
                else -> true
            }

            // For example, the query "news" with SPORTS selected keeps only sports-matching
            // channels whose name or group also contains "news".
            matchesSearch && matchesCategory
        }
        // Fallback smoothly if a fresh list is completely empty
        if (selectedCategory == "FAVORITES" && filtered.isEmpty() && searchQuery.isBlank()) {
            baseChannels.filter { it.isFavorite }
        } else {
            filtered
        }
    }

    // Generate absolute clock slots running forward from the current half-hour
    val nowMinutes = System.currentTimeMillis() / 60000 // structural key for minute updates
    val timeSlots = remember(nowMinutes) {
        val cal = Calendar.getInstance()
        val min = cal.get(Calendar.MINUTE)
        // Rounds down to the current half hour. At 14:47 the calendar becomes 14:30:00.000, and at
        // 14:12 it becomes 14:00.
        cal.set(Calendar.MINUTE, if (min >= 30) 30 else 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // The "h:mm a" pattern gives 12-hour labels with an AM or PM marker. Locale.getDefault()
        // picks the marker text.
        val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
        val list = mutableListOf<String>()
        // Eight labels, each 30 minutes apart. Starting from 14:30, the list runs 2:30 PM through
        // 6:00 PM. The add after the last format only moves the calendar and adds no label.
        for (i in 0 until 8) {
            list.add(sdf.format(cal.time))
            cal.add(Calendar.MINUTE, 30)
        }
        list
    }

    val currentMode = LocalAppThemeMode.current
    // Only the dark granite gold and silver mode gets the gold accents and the neural backdrop.
    // Every other mode gets the image wallpaper and green accents.
    val isGranite = currentMode == AppThemeMode.DARK_GRANITE_GOLD_SILVER
    val sColors = LocalSyncStreamColors.current
    // The D-pad starts on the header's back button
    val backFocusRequester = remember { FocusRequester() }
    // Keyed on Unit, this runs once when the screen enters composition. The requester it uses is
    // the one attached to the back button in the header below.
    LaunchedEffect(Unit) { FocusRequestEffect(backFocusRequester)() }

    Box(modifier = Modifier.fillMaxSize()) {
        // The scrim exists only in the wallpaper branch; the granite branch draws its own backdrop
        // with no overlay.
        if (isGranite) {
            // Neural network pathways backdrop for the luxury TV Guide
            NeuralBrainBackground(
                modifier = Modifier.fillMaxSize(),
                isScreensaver = false, // Static TV Guide is purely elegant, no need for pulse intensity
                themeMode = currentMode
            )
        } else {
            // Background Image: Intelligent dashboard wallpaper
            Image(
                painter = painterResource(id = R.drawable.bg_live_channels),
                contentDescription = "Live TV Backdrop Wallpaper",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Dark translucent scrim (60% opacity)
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.60f)))
        }

        // The column stacks three parts in this order: the header row, the category chips, and the
        // guide grid, which takes the remaining height.
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 10.dp)) {
            // Header Structural Block
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // Dismiss action back to Main Hub
                Button(
                    onClick = { onBackToHub() },
                    modifier = Modifier.height(32.dp).focusRequester(backFocusRequester),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = sColors.surfaceGlass
                    ),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                    border = BorderStroke(1.dp, sColors.glassBorder)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = if (isGranite) luxuryGoldBright else Color(0xFF00FF66), modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(text = "Back to Main Hub", color = platinumSilver, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // Luxury Pill Search Field (50% width)
                val onSearchChange = remember(onVaultCodeTriggered) {
                    { input: String ->
                        if (input.contains("242424")) {
                            searchQuery = ""
                            onVaultCodeTriggered()
                        } else {
                            searchQuery = input
                        }
                    }
                }

                ArukkuPillTextField(
                    value = searchQuery,
                    onValueChange = onSearchChange,
                    placeholder = "Search channels, networks, or EPG programs...",
                    modifier = Modifier
                        .fillMaxWidth(0.5f)
                        .height(40.dp),
                    leadingIcon = {
                        Icon(Icons.Default.Search, contentDescription = null, tint = if (isGranite) luxuryGoldPrimary else Color(0xFF00FF66), modifier = Modifier.size(18.dp))
                    }
                )

                Column(horizontalAlignment = Alignment.End) {
                    HolographicSyncStreamTitle("SYNCSTREAM TV GUIDE", fontSize = 16.sp)
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = if (isGranite) luxuryGoldPrimary.copy(alpha = 0.2f) else Color(0xFF00FF66).copy(alpha = 0.15f),
                        border = BorderStroke(0.5.dp, if (isGranite) luxuryGoldPrimary else Color(0xFF00FF66))
                    ) {
                        // Shows the size of the filtered list, so the number drops as the search
                        // or category narrows it, not the total loaded.
                        Text(
                            text = "${filteredByCategoryAndSearch.size} LIVE CHANNELS LOADED",
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = if (isGranite) luxuryGoldBright else Color(0xFF00FF66),
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
            }

            Spacer(Modifier.height(8.dp))

            // Horizontal Categories
            val chipContent = AdaptiveChannelDirectoryItemContent(categories, isGranite, selectedCategoryState, sColors)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per category pair, seven in all, addressed by index into categories.
                items(categories.size, contentType = AdaptiveChannelDirectoryItemContentTypeByIndex(AdaptiveChannelDirectoryNullContentType, categories)) { index ->
                    chipContent(this, index)
                }
            }

            Spacer(Modifier.height(10.dp))

            // Main Channels Interactive Grid
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFF0F172A).copy(alpha = 0.75f),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.18f))
            ) {
                // A Box is used so the 2 dp divider drawn after the column sits on top of the
                // header and the rows. Its 140 dp offset must stay equal to the channel column
                // width used here and in ChannelListItem.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        // Sticky timeslot row at top
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(36.dp)
                                .background(Color(0xFF111927)),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // High-contrast Channel header cell
                            Box(
                                modifier = Modifier
                                    .width(140.dp)
                                    .fillMaxHeight()
                                    .padding(horizontal = 10.dp),
                                contentAlignment = Alignment.CenterStart
                            ) {
                                Text(
                                    text = "CHANNEL",
                                    color = Color(0xFF94A3B8), // premium slate-blue typography
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Black,
                                    letterSpacing = 1.sp
                                )
                            }
                            // Even-width time slots in columns
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // All eight slots carry weight 1f, so they split the width
                                // equally. Each of the four programme cells in ChannelListItem
                                // therefore spans the width of two of these half-hour columns.
                                timeSlots.forEachIndexed { index, slot ->
                                    Row(
                                        modifier = Modifier.weight(1f),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Only the first slot, the half hour that contains the
                                        // current time, gets the marker and the brighter cyan
                                        // style.
                                        if (index == 0) {
                                            Text(
                                                text = "▼ $slot",
                                                color = Color(0xFF00E5FF), // bright cyan
                                                fontSize = 10.5.sp,
                                                fontWeight = FontWeight.Black
                                            )
                                        } else {
                                            Text(
                                                text = slot,
                                                color = Color(0xFF94A3B8),
                                                fontSize = 10.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        // Channel Rows
                        if (filteredByCategoryAndSearch.isNotEmpty()) {
                            // The row content is built by ChannelListContent from the filtered
                            // list together with the selection and favourite callbacks.
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                content = ChannelListContent(filteredByCategoryAndSearch, onSelectChannel, onToggleFavorite)
                            )
                        } else {
                            // Display adaptive empty state rather than infinite loading
                            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                // The message depends on baseChannels, not on the filter. An empty
                                // source list asks the user to log in. Any other empty result,
                                // including an empty category with a blank search, reports that
                                // nothing matched.
                                Text(
                                    text = if (baseChannels.isEmpty()) "No Live Channels Loaded — Log in with credentials" else "No channels matched your search",
                                    color = Color(0xFF6A7582),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }

                    // Vertical NEON slider highlight column (Floating absolute overlay at 140.dp)
                    Box(
                        modifier = Modifier
                            .offset(x = 140.dp) // At the 140 dp channel column's edge, separating the Sticky Channel Label Header Column!
                            .fillMaxHeight()
                            .width(2.dp)
                            .background(Color(0xFF00E5FF)) // Bright Cyan vertical divider
                    )
                }
            }
        }
    }
}

/**
 * One guide row: the starred channel name, then its now, up next, later and tonight programme
 * cells. Slot 1, the programme airing now, takes the modifier and focus flag that ChannelListContent
 * hands in; slots 2 to 4 track their own focus. Every cell opens the channel, the star toggles it.
 */
@Composable
fun ChannelListItem(
    channel: ChannelEntity,
    modifier: Modifier,
    onClick: () -> Unit,
    isFocusedExternal: Boolean,
    onToggleFavorite: () -> Unit = AdaptiveChannelDirectoryNoOpAction
) {
    // These four flags are remembered per row. rowFocused drives the row highlight, and the three
    // slot flags colour slots 2 to 4. Slot 1's colour comes from isFocusedExternal instead.
    val rowFocused = remember { mutableStateOf(false) }
    val isSlot2Focused = remember { mutableStateOf(false) }
    val isSlot3Focused = remember { mutableStateOf(false) }
    val isSlot4Focused = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(if (rowFocused.value) Color.White.copy(alpha = 0.08f) else Color.Transparent)
            .onFocusChanged(AdaptiveChannelDirectoryRowFocusListener(rowFocused)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier
                .width(140.dp)
                .fillMaxHeight()
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The star has its own click target, separate from the programme cells, so tapping it
            // toggles the favourite without opening the channel.
            Box(modifier = Modifier.clickable(onClick = onToggleFavorite).padding(end = 4.dp)) {
                FavoriteIcon(channel.isFavorite)
            }
            // The cleaned title is kept to one line inside the fixed 140 dp column, so a long name
            // cannot push the programme cells out of line with the time header.
            Text(
                text = ClientDisplaySanitizer.cleanChannelTitle(channel.name),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
        // Now, up next, later and tonight program cells
        listOf(
            Triple(generateNowAiringProgramTitle(channel.name), modifier, isFocusedExternal),
            Triple(generateUpNextProgramTitle(channel.name), Modifier.onFocusChanged(Slot2FocusHandler(isSlot2Focused)), isSlot2Focused.value),
            Triple(generateLaterProgramTitle(channel.name), Modifier.onFocusChanged(Slot3FocusHandler(isSlot3Focused)), isSlot3Focused.value),
            Triple(generateTonightProgramTitle(channel.name), Modifier.onFocusChanged(Slot4FocusHandler(isSlot4Focused)), isSlot4Focused.value)
        ).forEach { (title, slotModifier, isSlotFocused) ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .then(slotModifier)
                    .clickable(onClick = onClick)
                    .padding(horizontal = 6.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The caller's modifier is applied through then before clickable, so whatever
                // focus handling the caller attached reaches only the first cell. A focused cell
                // turns cyan, and the others stay slate.
                Text(
                    text = title,
                    color = if (isSlotFocused) Color(0xFF00E5FF) else Color(0xFF94A3B8),
                    fontSize = 11.sp,
                    maxLines = 1
                )
            }
        }
    }
}

// Adaptive EPG Program generation based on local thematic network identifiers and real-time clocks
private fun generateNowAiringProgramTitle(rawChannelName: String): String {
    // The title changes with both the channel name and the current hour, read again on each call.
    // The hour picks a day part: 18:00 gives "Evening Eyewitness News", while 23:00 and 04:00 both
    // fall to the overnight else.
    val cleanName = ClientDisplaySanitizer.cleanChannelTitle(rawChannelName).uppercase(Locale.US)
    val cal = Calendar.getInstance()
    val hour = cal.get(Calendar.HOUR_OF_DAY)
    
    val dayParts = when (hour) {
        in 5..8 -> "Morning Edition"
        in 9..11 -> "Midday News & Analysis"
        in 12..16 -> "Afternoon Special"
        in 17..19 -> "Evening Eyewitness News"
        in 20..22 -> "Primetime Feature Broadcast"
        else -> "Overnight Late Edition"
    }

    // The first matching branch wins, so order decides overlaps. "CNBC" hits the NBC branch, and
    // "FOX SPORTS" hits FOX before ESPN is checked. A name matching no branch, say one cleaned to
    // "CH 7" at 18:00, gives "CH 7 Evening Eyewitness News Live".
    return when {
        cleanName.contains("STARZ") -> "STARZ Feature Film: Westerns & Showcase"
        cleanName.contains("HBO") -> "HBO Primetime Feature Presentation"
        cleanName.contains("CINEMAX") -> "Cinemax Action Cinema"
        cleanName.contains("SHOWTIME") -> "Showtime Championship Boxing & Film"
        cleanName.contains("AMC") -> "AMC Feature Film Presentation"
        cleanName.contains("ABC") -> "ABC Eyewitness News & National Report"
        cleanName.contains("CBS") -> "CBS Eyewitness News Hour"
        cleanName.contains("NBC") -> "NBC Nightly News & Live Coverage"
        cleanName.contains("FOX") -> "FOX Breaking News & Live Broadcast"
        cleanName.contains("ESPN") -> "ESPN SportsCenter: Highlights & Analysis"
        cleanName.contains("CNN") -> "CNN News Central Live"
        cleanName.contains("DISNEY") || cleanName.contains("NICK") -> "Family & Kids Special Showcase"
        cleanName.contains("WEATHER") -> "Local Radar & Weather Watch Live"
        else -> "$cleanName $dayParts Live"
    }
}

private fun generateUpNextProgramTitle(rawChannelName: String): String {
    val cleanName = ClientDisplaySanitizer.cleanChannelTitle(rawChannelName).uppercase(Locale.US)
    val cal = Calendar.getInstance()
    // One hour ahead of now, wrapped by % 24, so 23:xx becomes 0 and falls to "Overnight Feature".
    // At 16:xx the hour becomes 17, giving "Evening Eyewitness News".
    val hour = (cal.get(Calendar.HOUR_OF_DAY) + 1) % 24

    val segment = when (hour) {
        in 5..8 -> "Early Morning Report"
        in 9..11 -> "Morning Discussion"
        in 12..16 -> "Afternoon Showcase"
        in 17..19 -> "Evening Eyewitness News"
        in 20..22 -> "Primetime Special"
        else -> "Overnight Feature"
    }

    // Only the four network branches use the segment. For example, "CBS" at 16:xx gives "CBS
    // Evening Eyewitness News: Eyewitness News". Names matching no branch get "Upcoming Program"
    // appended.
    return when {
        cleanName.contains("STARZ") -> "STARZ Spotlight Showcase"
        cleanName.contains("HBO") -> "HBO Late Night Special"
        cleanName.contains("ABC") -> "ABC $segment: Special Coverage"
        cleanName.contains("CBS") -> "CBS $segment: Eyewitness News"
        cleanName.contains("NBC") -> "NBC $segment: Late News"
        cleanName.contains("FOX") -> "FOX $segment: Live Update"
        cleanName.contains("ESPN") -> "ESPN First Take Replay"
        cleanName.contains("CNN") -> "Anderson Cooper 360"
        cleanName.contains("DISNEY") || cleanName.contains("NICK") -> "Kids Afternoon Special"
        else -> "$cleanName Upcoming Program"
    }
}

private fun generateLaterProgramTitle(rawChannelName: String): String {
    // This title reads no clock, so the same name always gives the same title.
    val cleanName = ClientDisplaySanitizer.cleanChannelTitle(rawChannelName).uppercase(Locale.US)
    // Here the sports test runs before the network test, so "FOX SPORTS" gets "Live Game Night &
    // Studio Analysis", unlike the now-airing title where FOX wins.
    return when {
        cleanName.contains("STARZ") || cleanName.contains("HBO") || cleanName.contains("MOVIE") -> "Primetime Blockbuster Movie"
        cleanName.contains("ESPN") || cleanName.contains("SPORTS") -> "Live Game Night & Studio Analysis"
        cleanName.contains("ABC") || cleanName.contains("CBS") || cleanName.contains("NBC") || cleanName.contains("FOX") -> "Primetime Series Premiere"
        cleanName.contains("CNN") || cleanName.contains("NEWS") -> "The Lead & Primetime Roundtable"
        else -> "$cleanName Afternoon Edition"
    }
}

private fun generateTonightProgramTitle(rawChannelName: String): String {
    // Like the later title, this depends only on the name and uses the same branch order.
    val cleanName = ClientDisplaySanitizer.cleanChannelTitle(rawChannelName).uppercase(Locale.US)
    // The network test precedes the NEWS test, so "MSNBC", which contains "NBC", gets "Nightline &
    // Late Show" rather than the news title.
    return when {
        cleanName.contains("STARZ") || cleanName.contains("HBO") || cleanName.contains("MOVIE") -> "Late Night Feature Film Showcase"
        cleanName.contains("ESPN") || cleanName.contains("SPORTS") -> "SportsCenter Nightly Wrap-Up"
        cleanName.contains("ABC") || cleanName.contains("CBS") || cleanName.contains("NBC") || cleanName.contains("FOX") -> "Nightline & Late Show"
        cleanName.contains("CNN") || cleanName.contains("NEWS") -> "CNN Tonight & Overnight World News"
        else -> "$cleanName Late Night Special"
    }
}
