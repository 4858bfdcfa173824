/*
 * Shows a browsable catalogue of on-demand videos and series, narrowed by a free-text search and a
 * row of genre chips, and hands the chosen item to the caller. The incoming channel list is
 * filtered down to playable, non-adult, non-blacklisted VOD entries, then filtered again by the
 * current search text and selected genre to produce the grid's contents. The selected genre lives
 * in a state object that is shared with the chip row, so a change there re-runs the same filter
 * that feeds the grid and the item counter. The app theme decides whether an animated background
 * with gold accents or a darkened image with green accents is drawn.
 */
package com.example.iptvplayer.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.R
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.data.isSeriesItem
import com.example.iptvplayer.network.ClientDisplaySanitizer
import com.example.iptvplayer.ui.header.HolographicSyncStreamTitle
import com.example.iptvplayer.ui.neural.NeuralBrainBackground
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver

@Composable
fun MoviesAndSeriesScreen(
    allChannels: List<ChannelEntity>,
    onBackToHub: () -> Unit,
    onMovieSelected: (ChannelEntity) -> Unit,
    onVaultCodeTriggered: () -> Unit = MoviesAndSeriesScreenNoOp
) {
    // System back does the same as the header button, returning to the hub through onBackToHub.
    BackHandler { onBackToHub() }
    var searchQuery by remember { mutableStateOf("") }

    val movies = remember(allChannels) {
        // Removes non-VOD, adult and blacklisted titles once per new channel list, before any
        // search or genre test, so no later step can bring them back.
        allChannels.filter { it.isVod && !it.isAdult && !ClientDisplaySanitizer.isTitleBlacklisted(it.name) }
    }
    // Keyed on movies, so the selection resets whenever the channel list changes; it starts on
    // RECENT only when at least one entry is recent or a favourite, otherwise on ALL.
    val selectedGenreState = remember(movies) { mutableStateOf(if (movies.any { it.isRecent || it.isFavorite }) "RECENT" else "ALL") }
    val selectedGenre by selectedGenreState
    val genreCategories = listOf(
        "RECENT" to "RECENTLY VIEWED",
        "SERIES" to "TV SHOWS",
        "ACTION" to "ACTION",
        "COMEDY" to "COMEDY",
        "DRAMA" to "DRAMA",
        "HORROR" to "HORROR",
        "SCIFI" to "SCI-FI",
        "ALL" to "ALL MOVIES"
    )

    // Recomputed whenever the catalogue, the search text or the selected genre changes; the result
    // drives both the grid and the loaded-count badge.
    val filteredMovies = remember(movies, searchQuery, selectedGenre) {
        // An item must pass both tests; a blank or whitespace-only query matches everything,
        // otherwise the query is matched case-insensitively against the name, genre category or
        // group title.
        val filtered = movies.filter { ch ->
            val matchesSearch = searchQuery.isBlank() ||
                    ch.name.contains(searchQuery, ignoreCase = true) ||
                    ch.genreCategory.contains(searchQuery, ignoreCase = true) ||
                    ch.groupTitle.contains(searchQuery, ignoreCase = true)
            // Genre tests are case-insensitive substring checks, so one title can appear under
            // several chips; ALL excludes series, so series show only under SERIES, RECENT or a
            // matching genre chip. SCIFI also accepts a group title containing FANTASY.
            val matchesGenre = when (selectedGenre) {
                "RECENT" -> ch.isRecent || ch.isFavorite
                "SERIES" -> ch.isSeriesItem()
                "ALL" -> !ch.isSeriesItem()
                "NEW" -> ch.groupTitle.contains("NEW", ignoreCase = true) || ch.genreCategory.contains("NEW", ignoreCase = true) || ch.isRecent
                "DRAMA" -> ch.groupTitle.contains("DRAMA", ignoreCase = true) || ch.genreCategory.contains("DRAMA", ignoreCase = true) || ch.name.contains("DRAMA", ignoreCase = true)
                "SCIFI" -> ch.groupTitle.contains("SCI", ignoreCase = true) || ch.genreCategory.contains("SCI", ignoreCase = true) || ch.name.contains("SCI", ignoreCase = true) || ch.groupTitle.contains("FANTASY", ignoreCase = true)
                "ACTION" -> ch.groupTitle.contains("ACTION", ignoreCase = true) || ch.genreCategory.contains("ACTION", ignoreCase = true) || ch.name.contains("ACTION", ignoreCase = true)
                "COMEDY" -> ch.groupTitle.contains("COMEDY", ignoreCase = true) || ch.genreCategory.contains("COMEDY", ignoreCase = true) || ch.name.contains("COMEDY", ignoreCase = true)
                "HORROR" -> ch.groupTitle.contains("HORROR", ignoreCase = true) || ch.genreCategory.contains("HORROR", ignoreCase = true) || ch.name.contains("HORROR", ignoreCase = true)
                else -> ch.genreCategory.contains(selectedGenre, ignoreCase = true) || ch.groupTitle.contains(selectedGenre, ignoreCase = true)
            }
            matchesSearch && matchesGenre
        }
        // Without a search, an empty genre falls back to all series or all movies
        if (filtered.isEmpty() && searchQuery.isBlank()) {
            // For example, HORROR with a blank search and no horror matches shows every non-series
            // title instead of an empty grid; with any search text an empty result is kept, so the
            // empty-state message can appear.
            if (selectedGenre == "SERIES") movies.filter { it.isSeriesItem() } else movies.filter { !it.isSeriesItem() }
        } else filtered
    }

    val themeMode = LocalAppThemeMode.current
    // This single flag chooses the background and every accent colour below.
    val isGranite = themeMode == AppThemeMode.DARK_GRANITE_GOLD_SILVER
    val vodSync = LocalSyncStreamColors.current

    Box(modifier = Modifier.fillMaxSize()) {
        if (isGranite) {
            NeuralBrainBackground(modifier = Modifier.fillMaxSize(), isScreensaver = false, themeMode = themeMode)
        } else {
            Image(
                painter = painterResource(R.drawable.vod_bg),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // A 65% black layer over the cropped image keeps the white and grey text readable.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.65f)))
        }

        Box(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 18.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
                
                // 🚥 Header: back button, search field and title
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Button(
                        onClick = onBackToHub,
                        modifier = Modifier.height(32.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = vodSync.surfaceGlass),
                        shape = RoundedCornerShape(8.dp),
                        border = BorderStroke(1.dp, vodSync.glassBorder),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Gold under the granite theme, bright green otherwise, matching the
                            // search icon and the count badge.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", Modifier.size(16.dp), tint = if (isGranite) luxuryGoldBright else Color(0xFF00FF66))
                            Spacer(modifier = Modifier.width(4.dp))
                            Text("Back to Main Hub", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = platinumSilver)
                        }
                    }

                    // ⌨ Search field; certain codes open the vault instead of searching
                    ArukkuPillTextField(
                        value = searchQuery,
                        onValueChange = { newQuery ->
                            if (newQuery.contains("242424") || newQuery.trim() == "8888") {
                                // The query is cleared before onVaultCodeTriggered runs, so the
                                // code text is never used as a search and is not left in the
                                // field.
                                searchQuery = ""
                                onVaultCodeTriggered()
                            } else searchQuery = newQuery
                        },
                        placeholder = "Search movies, genres, or TV series...",
                        leadingIcon = { Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint = if (isGranite) luxuryGoldPrimary else Color(0xFF00FF66)) },
                        modifier = Modifier.fillMaxWidth(0.5f).height(40.dp)
                    )

                    // Right-hand header column: the title and, below it, a badge with the number
                    // of entries currently shown.
                    Column(horizontalAlignment = Alignment.End) {
                        HolographicSyncStreamTitle("SYNCSTREAM VIDEOS ON DEMAND", 16.sp)
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = if (isGranite) luxuryGoldPrimary.copy(alpha = 0.2f) else Color(0xFF00FF66).copy(alpha = 0.15f),
                            border = BorderStroke(0.5.dp, if (isGranite) luxuryGoldPrimary else Color(0xFF00FF66))
                        ) {
                            // Counts the filtered list, including a fallback list, so it shows
                            // what the grid holds rather than the whole catalogue.
                            Text(
                                "${filteredMovies.size} VOD & SHOWS LOADED",
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                color = if (isGranite) luxuryGoldBright else Color(0xFF00FF66),
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                    }
                }

                // Genre chips
                val genreItem = MoviesAndSeriesScreenItem(genreCategories, isGranite, vodSync, selectedGenreState)
                LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(
                        genreCategories.size,
                        key = MoviesAndSeriesScreenKeyAt({ it.first }, genreCategories),
                        contentType = MoviesAndSeriesScreenContentTypeAt(MoviesAndSeriesScreenNoContentType, genreCategories)
                    ) { index ->
                        with(genreItem) { invoke(index) }
                    }
                }

                // With a blank search, the fallback leaves the list empty only when the catalogue
                // holds no item of the wanted kind, series or non-series.
                if (filteredMovies.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No Videos on Demand found in this category.", color = Color.Gray, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    }
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(100.dp),
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Built from the same filtered list the grid counts, so an index passed to
                        // it always falls inside that list.
                        val gridItem = ChannelGridItem(filteredMovies, onMovieSelected)
                        // No key is given, so grid items are identified by position and a change
                        // of filter reuses slots by index.
                        items(filteredMovies.size) { index -> gridItem(this, index) }
                    }
                }
            }
        }
    }
}
