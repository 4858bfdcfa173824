/*
 * Shows a fixed list of states as an accordion, where each header shows how many channels
 * channelsByStateMap holds under that exact label. A single remembered name decides which state is
 * open. Tapping a header changes that name, and the open state draws StateLiveTvGuideChannels for
 * its list. Picking a channel goes out through onChannelClick, and the back button goes out
 * through onCloseGuide. This screen never changes the map; it only reads it by key.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.SyncStreamColors

/**
 * Map keys must equal the display labels character for character, such as "CALIFORNIA (CA)". Keys
 * that are not in statesList are never shown, and labels that have no key count as zero.
 */
@Composable
fun StateLiveTvGuideScreen(
    channelsByStateMap: Map<String, List<ChannelEntity>>,
    onCloseGuide: () -> Unit,
    onChannelClick: (ChannelEntity) -> Unit
) {
    val colors = LocalSyncStreamColors.current
    
    // States listed in the guide
    val statesList = listOf(
        "ALABAMA (AL)", "ALASKA (AK)", "ARIZONA (AZ)", "ARKANSAS (AR)", 
        "CALIFORNIA (CA)", "FLORIDA (FL)"
    )

    // Index 4 of statesList is "CALIFORNIA (CA)", so that state opens first. Because this uses
    // remember and not rememberSaveable, the open state resets to California whenever the screen
    // leaves composition. The empty string matches no label, so it means no state is open.
    val expandedStateName = remember { mutableStateOf(statesList[4]) } // Default to California expanded

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "US LIVE CHANNELS BY ALL U.S. STATES & TERRITORIES",
                color = colors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black
            )
            Button(
                onClick = onCloseGuide,
                colors = ButtonDefaults.buttonColors(containerColor = colors.surface)
            ) {
                Text("← Back to Section Hub", color = colors.textPrimary, fontSize = 12.sp)
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(statesList) { stateName ->
                val isExpanded = expandedStateName.value == stateName
                // A state with no key or an empty list gives 0, for example "ALASKA (AK)" absent
                // from the map shows "0 Channels Found" in the muted colour.
                val channelCount = channelsByStateMap[stateName]?.size ?: 0

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (isExpanded) Color(0xFF1C1F1A) else colors.surface)
                        .padding(14.dp)
                ) {
                    androidx.compose.foundation.layout.Column(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // isExpanded is read from this composition. A tap on the open
                                    // header stores "" and closes it, while a tap on another
                                    // header replaces the name, so at most one state is ever open.
                                    expandedStateName.value = if (isExpanded) "" else stateName
                                },
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = if (isExpanded) "▼ $stateName" else "▶ $stateName",
                                color = if (isExpanded) colors.accentHighlight else colors.textPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                            // The accent colour when at least one channel exists, muted text colour when
                            // the count is 0.
                            Text(
                                text = "$channelCount Channels Found",
                                color = if (channelCount > 0) colors.accentHighlight else colors.textMuted,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        if (isExpanded) {
                            // The same lookup falls back to an empty list, so an open state with
                            // no key shows the warning instead of nothing.
                            StateLiveTvGuideChannels(channelsByStateMap[stateName] ?: emptyList(), onChannelClick, colors)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The channels of one open state, each with a button that passes it to onChannelClick, or a warning
 * when there are none.
 */
@Composable
internal fun StateLiveTvGuideChannels(
    channels: List<ChannelEntity>,
    onChannelClick: (ChannelEntity) -> Unit,
    colors: SyncStreamColors
) {
    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // An empty list shows only the red warning text, with no buttons.
        if (channels.isEmpty()) {
            Text(
                text = "⚠️ NO ACTIVE LINKS FOUND FOR THIS STATE IN THE CURRENT M3U CONFIGURATION",
                color = Color(0xFFF87171),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            // This is a plain forEach rather than a lazy list, so every channel of the open state
            // is composed at once as part of the single outer LazyColumn item.
            channels.forEach { channel ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF080A07))
                        .padding(10.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "📻 ${channel.name} ${if (channel.isLocalSpecial) "[LiveTV-Up Original]" else ""}",
                            color = colors.textPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Button(
                            onClick = { onChannelClick(channel) },
                            shape = RoundedCornerShape(6.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = colors.actionButton),
                            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                            modifier = Modifier.scale(0.85f)
                        ) {
                            Text("STREAM LINK", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                }
            }
        }
    }
}
