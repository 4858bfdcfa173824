/*
 * Renders one tile of a looping channel row in Compose. It picks the channel by wrapping the row
 * index, cleans its title and chooses a logo URL. It then draws a focus-scaled, clickable box
 * holding a SmartImageTile with a gradient title strip on top. Selecting the tile hands both the
 * channel and the whole list to onChannelSelected.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.ClientDisplaySanitizer
import com.example.iptvplayer.ui.focus.thinkStreamFocus

/**
 * Called once per row index. The list must be non-empty, since an empty list makes the modulo
 * throw ArithmeticException. With 5 channels, index 7 picks channel 2.
 */
class ChannelTileContent(private val adultLiveChannels: List<ChannelEntity>, private val onChannelSelected: (ChannelEntity, List<ChannelEntity>) -> Unit) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The row loops, so the index wraps around the channel list
        val channel = adultLiveChannels[index % adultLiveChannels.size]
        val cleanTitle = ClientDisplaySanitizer.cleanChannelTitle(channel.name)
        val matchedAsset = getServiceLogoAsset(cleanTitle)
        // The logo comes from the channel's own non-blank logoUrl first, then from a bundled asset
        // under logos/ matched from the cleaned title, and otherwise an empty URL is passed on.
        val resolvedLogoUrl = if (channel.logoUrl.isNotBlank()) {
            channel.logoUrl
        } else if (matchedAsset.isNotBlank()) {
            "file:///android_asset/logos/$matchedAsset"
        } else {
            ""
        }
        // One remembered source is shared by thinkStreamFocus and clickable, so the focus scale
        // follows the same focus and press state.
        val interactionSource = remember { MutableInteractionSource() }
        // Fixed 108 by 43 dp tile that grows to 1.06 scale on focus. With indication set to null,
        // clickable draws no ripple of its own.
        Box(
            modifier = Modifier
                .width(108.dp)
                .height(43.dp)
                .thinkStreamFocus(interactionSource, scaleOnFocus = 1.06f)
                .clickable(
                    interactionSource = interactionSource,
                    onClick = {
                        onChannelSelected(channel, adultLiveChannels)
                    },
                    indication = null
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Fills the whole tile. Its onClick makes the same onChannelSelected call as the outer
            // box, with the full list alongside the chosen channel.
            SmartImageTile(
                imageUrl = resolvedLogoUrl,
                title = cleanTitle,
                category = TileCategory.CHANNELS,
                modifier = Modifier.fillMaxSize(),
                onClick = {
                    onChannelSelected(channel, adultLiveChannels)
                },
                isFavorite = channel.isFavorite
            )

            // Title strip anchored at the bottom. The gradient fades from transparent to
            // near-opaque black so the light text stays readable over any logo.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color(0xCC000000),
                                Color(0xEE000000)
                            )
                        )
                    )
                    .padding(horizontal = 4.dp, vertical = 1.5.dp),
                contentAlignment = Alignment.Center
            ) {
                // One bold line at 8.5 sp, ellipsized when the cleaned title is wider than the 100
                // dp left after 4 dp of padding on each side.
                Text(
                    text = cleanTitle,
                    color = Color(0xFFF1F5F9),
                    fontSize = 8.5.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
