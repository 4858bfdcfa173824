/*
 * Renders one catalog entry as a poster-shaped card in a lazy grid, whose border grows thicker and
 * turns neon green while it has focus. One remembered interaction source drives both the focus
 * modifier and the focus state read here. Clicks go to a handler built by ItemSelectAction. The
 * merged favorite state is passed to MediaCatalogCardContent.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.focus.neonFocusGreen
import com.example.iptvplayer.ui.focus.thinkStreamFocus

@Composable
internal fun LazyGridItemScope.MediaCatalogItemContent(
    item: ChannelEntity,
    favoriteUrls: Set<String>,
    onMediaSelected: (ChannelEntity) -> Unit,
    onSeriesSelected: (ChannelEntity) -> Unit,
    onToggleFavorite: (String) -> Unit
) {
    // Remembered so the same source survives recomposition; thinkStreamFocus receives it, and
    // isFocused observes it.
    val interaction = remember { MutableInteractionSource() }
    val isFocused by interaction.collectIsFocusedAsState()
    // Either source marks the item as favorite, so the card shows as non-favorite only when both
    // are false.
    val isFavorite = favoriteUrls.contains(item.streamUrl) || item.isFavorite

    // The 0.68 width-to-height ratio makes a 100dp-wide cell about 147dp tall.
    Card(
        modifier = Modifier
            .aspectRatio(0.68f)
            .thinkStreamFocus(interaction)
            .clickable(onClick = remember(item, onSeriesSelected, onMediaSelected) {
                // Rebuilt only when the item or either callback changes, so clickable otherwise
                // keeps the same handler.
                ItemSelectAction(item, onSeriesSelected, onMediaSelected)
            }),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF0F172A)
        ),
        // Focused cards get a thicker neon outline
        border = BorderStroke(
            if (isFocused) 3.dp else 1.dp,
            if (isFocused) neonFocusGreen else Color.White.copy(alpha = 0.10f)
        )
    ) { MediaCatalogCardContent(item, onToggleFavorite, isFavorite) }
}
