/*
 * Shows a catalog of VOD channels split into Movies, TV Shows and Favorites tabs, narrowed further
 * by a genre filter. Two remembered blocks apply the same tab filter: one builds the genre chip
 * list and the other builds the visible items. Both recompute when their keys change. Choosing a
 * tab resets the genre to "ALL". Genre chips get the genre state holder itself, and each grid cell
 * gets the favorites set plus the three callbacks unchanged.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tv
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.data.isSeriesItem
import com.example.iptvplayer.ui.focus.neonFocusGreen
import com.example.iptvplayer.ui.focus.thinkStreamFocus

// Catalog screen with tab and genre filters over VOD items
@Composable
fun MediaCatalogScreen(
    allVodChannels: List<ChannelEntity>,
    favoriteUrls: Set<String> = emptySet(),
    onMediaSelected: (ChannelEntity) -> Unit,
    onSeriesSelected: (ChannelEntity) -> Unit,
    onToggleFavorite: (String) -> Unit
) {
    // Opens on MOVIES each time this composable enters the composition.
    var selectedTab by remember { mutableStateOf(CatalogTab.MOVIES) }
    // The genre is held as a MutableState object so the same holder can be handed to GenreItem,
    // while the delegated var below reads and writes that same state locally.
    val selectedGenreState = remember { mutableStateOf("ALL") }
    var selectedGenre by selectedGenreState

    // Compute compact Genre pool per tab
    val genres = remember(allVodChannels, selectedTab, favoriteUrls) {
        // MOVIES and TV_SHOWS are complements by isSeriesItem, but FAVORITES matches on streamUrl
        // alone, so a favorite series appears both here and under TV_SHOWS.
        val tabList = when (selectedTab) {
            CatalogTab.MOVIES -> allVodChannels.filter { !it.isSeriesItem() }
            CatalogTab.TV_SHOWS -> allVodChannels.filter { it.isSeriesItem() }
            CatalogTab.FAVORITES -> allVodChannels.filter { favoriteUrls.contains(it.streamUrl) }
        }
        // Blank genres become "GENERAL", duplicates are dropped case-sensitively, and the rest is
        // sorted. For example ["Drama", "", "Action", "Drama"] gives ["ALL", "Action", "Drama",
        // "GENERAL"]. "ALL" is always first, so a size of 1 means the tab has no items.
        listOf("ALL") + tabList.map { it.genreCategory.ifBlank { "GENERAL" } }.toSet().sorted()
    }

    // Filter catalog items matching active Tab & Genre
    val filteredList = remember(allVodChannels, selectedTab, selectedGenre, favoriteUrls) {
        // This tab filter repeats the one in the genres block. If only one of them is changed, the
        // chips and the grid will stop agreeing.
        val tabList = when (selectedTab) {
            CatalogTab.MOVIES -> allVodChannels.filter { !it.isSeriesItem() }
            CatalogTab.TV_SHOWS -> allVodChannels.filter { it.isSeriesItem() }
            CatalogTab.FAVORITES -> allVodChannels.filter { favoriteUrls.contains(it.streamUrl) }
        }
        // Matching ignores case, whereas the chip list keeps case variants apart. So "drama" and
        // "Drama" form two chips, and either one shows items of both.
        if (selectedGenre == "ALL") tabList
        else tabList.filter { it.genreCategory.ifBlank { "GENERAL" }.equals(selectedGenre, ignoreCase = true) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF060B13))
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top Strip: Tab Pillars
        Row(
            modifier = Modifier.padding(bottom = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The order of CatalogTab.entries sets the order of the pills from left to right.
            CatalogTab.entries.forEach { tab ->
                val isSel = tab == selectedTab
                // Remembered per loop position. This is stable because the entries list has a
                // fixed length and order.
                val interactionSource = remember { MutableInteractionSource() }
                // The genre is reset together with the tab because the old genre may not exist in
                // the new tab. For example, keeping "Drama" while moving to Favorites with no
                // dramas would leave the grid empty.
                Surface(
                    onClick = {
                        selectedTab = tab
                        selectedGenre = "ALL"
                    },
                    modifier = Modifier.thinkStreamFocus(interactionSource, scaleOnFocus = 1.05f),
                    shape = RoundedCornerShape(24.dp),
                    color = if (isSel) neonFocusGreen else Color(0xFF0F172A),
                    border = BorderStroke(1.dp, if (isSel) neonFocusGreen else Color.White.copy(alpha = 0.2f))
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val icon = when (tab) {
                            CatalogTab.MOVIES -> Icons.Default.Movie
                            CatalogTab.TV_SHOWS -> Icons.Default.Tv
                            CatalogTab.FAVORITES -> Icons.Default.Star
                        }
                        // A selected pill is filled with neonFocusGreen, so its icon and label
                        // switch to black to stay readable.
                        val iconTint = if (isSel) Color.Black else Color.White
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = iconTint
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = tab.title,
                            color = iconTint,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
            }
        }

        // Second Strip: Genre categories filter chips
        if (genres.size > 1) {
            // Shown only when there is at least one real genre besides "ALL". An empty tab
            // therefore shows no chip row.
            LazyRow(
                modifier = Modifier.padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each chip receives the whole list and its own index instead of a single genre
                // string.
                items(genres.size) { index ->
                    GenreItem(genres, selectedGenreState, index)
                }
            }
        }

        // Reached when the tab has no items or the chosen genre matches nothing. The message names
        // only the tab.
        if (filteredList.isEmpty()) {
            // Empty state
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = "No content available in ${selectedTab.title}",
                    color = Color(0xFF6A7582),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        } else {
            // Grid of catalog items
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 130.dp),
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Adaptive(130.dp) fits as many columns as the width allows. For example, 560dp
                // with 12dp gaps gives floor((560+12)/(130+12)) = 4 columns. Items are placed by
                // position, with no stable key.
                items(filteredList.size) { index ->
                    MediaCatalogItemContent(filteredList[index], favoriteUrls, onMediaSelected, onSeriesSelected, onToggleFavorite)
                }
            }
        }
    }
}
