/*
 * Fills a lazy row with channel tiles that cycle through the given list, one tile per slot. For
 * each tile it cleans the channel title, picks a logo source, and wraps the tile in a box that
 * shares one interaction source between the focus styling and the click. Any selection reports the
 * chosen channel together with the whole display list. In adult vault mode each tile also gets a
 * dark gradient caption with the channel name. An instance holds only its constructor values and
 * is passed as the content of a lazy row.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.ClientDisplaySanitizer
import com.example.iptvplayer.ui.focus.thinkStreamFocus

internal class Ribbon3Items(
    private val ribbon3DisplayList: List<ChannelEntity>,
    private val onChannelSelected: (ChannelEntity, List<ChannelEntity>) -> Unit,
    private val isAdultVaultMode: Boolean
) : (LazyListScope) -> Unit {
    /**
     * An empty list still produces 10000 slots, but each slot emits nothing. Scrolling stops at
     * slot 9999, so the loop is long rather than endless.
     */
    override fun invoke(lazyRowScope: LazyListScope) {
        // A large item count with modulo indexing makes the ribbon loop around the list
        lazyRowScope.items(
            count = 10000,
            key = { i -> 
                if (ribbon3DisplayList.isNotEmpty()) {
                    "r3_${i}_${ribbon3DisplayList[i % ribbon3DisplayList.size].channelId}"
                } else {
                    "r3_$i"
                }
            }
        ) { i ->
            if (ribbon3DisplayList.isNotEmpty()) {
                // Maps the slot to a list entry. For example, with 3 channels, slot 7 gives 7 % 3
                // = 1, so it shows the second channel, and slots 1, 4 and 7 show the same one.
                // Keys include the slot index, so repeated channels and duplicate channelIds still
                // get distinct keys.
                val realIndex = i % ribbon3DisplayList.size
                val channel = ribbon3DisplayList[realIndex]
                val cleanChannelName = ClientDisplaySanitizer.cleanChannelTitle(channel.name)
                val localAsset = getServiceLogoAsset(cleanChannelName)
                // Logo precedence: the channel's own URL when it is not blank, then a bundled
                // asset matched by the cleaned name, otherwise an empty string that is passed on
                // to the tile.
                val resolvedLogoUrl = if (channel.logoUrl.isNotBlank()) {
                    channel.logoUrl
                } else if (localAsset.isNotBlank()) {
                    "file:///android_asset/logos/$localAsset"
                } else {
                    ""
                }
                
                // One source feeds the focus styling and clickable, so focus and press share one
                // highlight.
                val interactionSource = remember { MutableInteractionSource() }
                // Fixed 108×43 dp slot. The focus modifier scales it to 1.06 when focused, and
                // indication is null so the focus modifier does the only highlighting.
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .width(108.dp)
                        .height(43.dp)
                        .thinkStreamFocus(
                            interactionSource = interactionSource,
                            scaleOnFocus = 1.06f
                        )
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) {
                            // Passes the full display list, not just the channel, so the receiver
                            // gets the ribbon's context along with the choice.
                            onChannelSelected(channel, ribbon3DisplayList)
                        }
                ) {
                    // Entries with isVod are tagged as movies, and the rest as channels. The tile
                    // gets its own onClick with the same callback as the box.
                    SmartImageTile(
                        imageUrl = resolvedLogoUrl,
                        title = cleanChannelName,
                        category = if (channel.isVod) TileCategory.MOVIES else TileCategory.CHANNELS,
                        modifier = Modifier.fillMaxSize(),
                        isFavorite = channel.isFavorite,
                        onClick = {
                            onChannelSelected(channel, ribbon3DisplayList)
                        }
                    )
                    
                    // The caption is drawn after the tile inside the Box, so it sits on top of the
                    // tile's bottom edge. It fades from transparent to near-black.
                    if (isAdultVaultMode) {
                        androidx.compose.foundation.layout.Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.BottomCenter)
                                .background(
                                    brush = androidx.compose.ui.graphics.Brush.verticalGradient(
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
                            // The text is kept to a single line and ellipsized, so long names
                            // never grow past the 43 dp tile height.
                            androidx.compose.material3.Text(
                                text = cleanChannelName,
                                color = Color(0xFFF1F5F9),
                                fontSize = 8.5.sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }
}
