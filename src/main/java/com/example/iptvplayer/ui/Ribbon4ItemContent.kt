/*
 * Renders one horizontal ribbon of channel tiles. Ribbon4Section draws a title and a LazyRow whose
 * items come from Ribbon4LazyRowContent, and Ribbon4ItemContent draws each slot by mapping the
 * slot index onto the channel list. Selecting a tile calls onChannelSelected with the channel and
 * an empty list. Focus changes on the row write to a focus flag and an interaction timestamp,
 * which the caller owns as Compose state. Adult vault mode changes the title's text and color and
 * adds a name caption over each tile.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.ClientDisplaySanitizer
import com.example.iptvplayer.ui.focus.thinkStreamFocus
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged

/**
 * Draws a single tile for a given slot index, so one instance can serve every slot of the row.
 */
internal class Ribbon4ItemContent(
    private val ribbon4DisplayList: List<ChannelEntity>,
    private val onChannelSelected: (ChannelEntity, List<ChannelEntity>) -> Unit,
    private val isAdultVaultMode: Boolean,
) {

    @Composable
    fun Content(index: Int) {
        val size = ribbon4DisplayList.size
        // An empty list draws nothing, which also avoids taking the index modulo zero below; with
        // 3 channels, slot 7 shows the channel at 7 % 3 = 1.
        if (size > 0) {
            // The row index wraps around the list so the ribbon repeats its channels.
            val ch = ribbon4DisplayList[index % size]
            // The cleaned name serves as both the tile title and the vault-mode caption.
            val cleanName = ClientDisplaySanitizer.cleanChannelTitle(ch.name)
            // One interaction source feeds the focus scaling and clickable, so focus and press
            // state reach the same styling.
            val interactionSource = remember { MutableInteractionSource() }

            // Tiles have a fixed 88 by 125 dp size, and focus scales them up by 6 percent.
            val boxMod = Modifier
                .width(88.dp)
                .height(125.dp)
                .thinkStreamFocus(interactionSource = interactionSource, scaleOnFocus = 1.06f)

            // indication = null turns off the default press indication, so the only focus feedback
            // declared here is the scale.
            val tvClickMod = boxMod.clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onChannelSelected(ch, emptyList()) }
            )

            Box(modifier = tvClickMod) {
                // The tile's own onClick makes the same call as the outer clickable, so both paths
                // select the same channel with an empty list.
                SmartImageTile(
                    imageUrl = ch.logoUrl,
                    title = cleanName,
                    category = TileCategory.MOVIES,
                    modifier = Modifier.fillMaxSize(),
                    isFavorite = ch.isFavorite,
                    isRecent = ch.isRecent,
                    onClick = { onChannelSelected(ch, emptyList()) }
                )
                // A gradient from transparent to almost opaque black keeps the white caption
                // readable over any logo.
                if (isAdultVaultMode) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                            .background(
                                Brush.verticalGradient(
                                    listOf(Color.Transparent, Color(0xCC000000), Color(0xF0000000))
                                )
                            )
                            .padding(horizontal = 4.dp, vertical = 3.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The caption is limited to one line, and long names end in an ellipsis.
                        Text(
                            text = cleanName,
                            color = Color.White,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

/**
 * The section holds no state of its own: the list state, focus flag and timestamp are passed in,
 * so the caller can read what this ribbon writes.
 */
class Ribbon4Section(
    private val isAdultVaultMode: Boolean,
    private val listStateRibbon4: LazyListState,
    private val isRibbon4Focused: MutableState<Boolean>,
    private val lastRibbon4InteractTime: MutableLongState,
    private val ribbon4DisplayList: List<ChannelEntity>,
    private val onChannelSelected: (ChannelEntity, List<ChannelEntity>) -> Unit
) {

    @Composable
    fun LazyItemScope.Content() {
        // The title and the row are spaced 6 dp apart, and focus changes anywhere in the row are
        // routed to setupRibbon4Focus.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = if (isAdultVaultMode) "TRENDING ADULT SERIES & HARDCORE" else "POPULAR VIDEOS ON DEMAND",
                color = if (isAdultVaultMode) Color(0xFFFF4D88) else Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp
            )
            // ── RIBBON 4 ──
            LazyRow(
                state = listStateRibbon4,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.onFocusChanged { setupRibbon4Focus(isRibbon4Focused, lastRibbon4InteractTime, it) },
                content = Ribbon4LazyRowContent(ribbon4DisplayList, onChannelSelected, isAdultVaultMode)
            )
        }
    }
}

/**
 * Ribbon 4's row focus: the flag follows hasFocus, and only gaining focus stamps the time.
 */
internal fun setupRibbon4Focus(isRibbon4Focused: MutableState<Boolean>, lastRibbon4InteractTime: MutableLongState, focusState: FocusState) {
    // hasFocus counts focus held by any tile inside the row, not only by the row itself.
    isRibbon4Focused.value = focusState.hasFocus
    // The stamp is wall-clock milliseconds, and losing focus leaves the last value in place.
    if (focusState.hasFocus) lastRibbon4InteractTime.longValue = System.currentTimeMillis()
}
