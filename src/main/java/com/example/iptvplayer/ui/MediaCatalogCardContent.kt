/*
 * Draws the inside of one catalog card as layers in a single Box: a full-size image or a text
 * fallback at the bottom, with a favourite button and an optional badge drawn over it. Whether the
 * item is a favourite comes from the caller through isFav, and the button only reports clicks
 * through onToggleFavorite, so the heart icon changes only when the caller recomposes with a new
 * isFav.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.data.isSeriesItem
import com.example.iptvplayer.ui.focus.neonFocusGreen
import com.example.iptvplayer.ui.focus.thinkStreamFocus

// Card body: logo (or name placeholder), favourite toggle in the top-end corner and a series badge.
@Composable
internal fun ColumnScope.MediaCatalogCardContent(item: ChannelEntity, onToggleFavorite: (String) -> Unit, isFav: Boolean) {
    // Box draws its children in declaration order, so the button and badge declared after the
    // image always sit on top of it.
    Box(modifier = Modifier.fillMaxSize()) {
        // isBlank treats whitespace-only URLs as missing, so a logoUrl of "  " shows the name
        // placeholder instead of trying to load an image.
        if (!item.logoUrl.isBlank()) {
            // Crop fills the whole card while keeping the image's aspect ratio, trimming whatever
            // overflows.
            AsyncImage(
                model = item.logoUrl,
                contentDescription = item.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF1E293B)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = item.name,
                    modifier = Modifier.padding(8.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Remembered without keys, so the same source survives recompositions and the focus state
        // that thinkStreamFocus reads from it is not reset.
        val interactionSource = remember { MutableInteractionSource() }
        // Keyed on item so a reused card never toggles the previous item's stream URL.
        val onClick = remember(onToggleFavorite, item) { ToggleFavoriteAction(onToggleFavorite, item) }
        // The corner radius of 14.dp is half of the 28.dp size, so the dark background forms a
        // circle.
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(28.dp)
                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(14.dp))
                .thinkStreamFocus(interactionSource = interactionSource, scaleOnFocus = 1.1f)
        ) {
            Icon(
                imageVector = if (isFav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = null,
                tint = Color.White
            )
        }

        // The badge is added only when isSeriesItem returns true for this item.
        if (item.isSeriesItem()) {
            // Only the top-end corner is rounded because the badge sits flush against the card's
            // bottom and start edges.
            Surface(
                modifier = Modifier.align(Alignment.BottomStart),
                shape = RoundedCornerShape(topEnd = 6.dp),
                color = neonFocusGreen
            ) {
                Text(
                    text = "SERIES",
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                    color = Color.Black,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
