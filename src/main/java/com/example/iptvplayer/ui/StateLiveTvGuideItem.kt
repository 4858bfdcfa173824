/*
 * Adds one expandable card per state label to a lazy list, where tapping a card's header toggles
 * which label is expanded and the expanded card shows that state's channels. The expanded label
 * lives in one caller-owned MutableState, so opening one card closes the one that was open before.
 * Channels are found by the text inside the label's parentheses and passed, with the click
 * callback, to StateLiveTvGuideChannels.
 */
package com.example.iptvplayer.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.theme.SyncStreamColors

/**
 * As an extension on LazyListScope, this is called from inside a lazy list's content block, not as
 * a standalone composable.
 */
internal fun LazyListScope.StateLiveTvGuideItem(
    items: List<String>,
    channelsByStateMap: Map<String, List<ChannelEntity>>,
    colors: SyncStreamColors,
    expandedStateName: MutableState<String?>,
    onChannelClick: (ChannelEntity) -> Unit
) {
    // No key is given, so rows are keyed by position, and two equal labels would expand and
    // collapse together because expansion compares label text.
    items(items) { state ->
        val isExpanded = expandedStateName.value == state
        // The lookup key is the part of the label inside the parentheses
        val stateName = state.substringAfter("(").substringBefore(")")
        // For example, "Texas (TX)" looks up "TX". A label without "(" uses the whole label as the
        // key, and a key not in the map gives an empty channel list.
        val channels = channelsByStateMap[stateName] ?: emptyList()

        Column(
            modifier =
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .background(colors.surface)
                    .border(BorderStroke(1.dp, colors.subtleBorder), RoundedCornerShape(6.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Keying remember on isExpanded keeps the lambda from holding a stale flag. Tapping
            // the open card sets null to collapse it, and tapping any other card stores its label.
            val onClick =
                remember(
                    isExpanded,
                    state
                ) { { expandedStateName.value = if (isExpanded) null else state } }
            Row(
                modifier =
                    Modifier.fillMaxWidth()
                        .clickable(onClick = onClick)
                        .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = state,
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Icon(
                    imageVector = if (isExpanded) { Icons.Filled.KeyboardArrowUp } else { Icons.Filled.KeyboardArrowDown },
                    contentDescription = "",
                    tint = colors.textMuted
                )
            }

            // The channel list is shown only while this card's label is the expanded one, with
            // animated entry and exit.
            AnimatedVisibility(visible = isExpanded) {
                StateLiveTvGuideChannels(
                    channels = channels,
                    onChannelClick = onChannelClick,
                    colors = colors
                )
            }
        }
    }
}
