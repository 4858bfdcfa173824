/*
 * Renders a rounded, bordered info panel in one of two forms: a strip of tappable programme titles
 * or a detail block for on-demand content. A header row pairs the channel name with a badge whose
 * text and colours depend on isVaultMode first, then isVod. Below the header, isVod alone chooses
 * the body: metadata chips, an overview and a cast line, or a horizontally scrolling list of EPG
 * entries that reports taps through onProgramBlockClicked. No state is kept here; all content
 * comes from the parameters and the theme's composition local.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.goldGlassBorder
import com.example.iptvplayer.ui.theme.graniteDarkCard
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver

/**
 * The vod parameters are read only when isVod is true, and the programme list and click callback
 * only when it is false. isVaultMode changes the badge but never the body.
 */
@Composable
fun PlayerEpgOverlay(
    activeChannelName: String,
    currentEpgProgramList: List<EpgProgramEntry>,
    onProgramBlockClicked: (EpgProgramEntry) -> Unit,
    isVod: Boolean = false,
    vodYear: String = "2024",
    vodRating: String = "PG-13",
    vodOverview: String = "High quality videos on-demand feature presentation streamed directly in full HD high-definition audio and crystal clear digital surround sound.",
    vodCast: String = "Featured Hollywood Cinema Cast & Production Crew",
    isVaultMode: Boolean = false
) {
    // Read once and shared by the panel fill, the panel border, the channel name and each
    // programme chip, so all of them follow whatever palette the nearest provider supplies.
    val colors = LocalSyncStreamColors.current
    // Modifier order matters: clip comes before background so the fill follows the 12.dp corners,
    // the border reuses the same shape, and padding comes last so content sits 12.dp inside the
    // border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.surfaceGlass)
            .border(BorderStroke(1.2.dp, colors.glassBorder), RoundedCornerShape(12.dp))
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // SpaceBetween keeps the name at the start and the badge at the end, however long the
            // name is.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = activeChannelName,
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black
                )
                // Vault takes precedence over VOD. With isVaultMode and isVod both true, the badge
                // shows the vault text and colours while the VOD body still renders below. The
                // badge text is luxuryGoldBright in both the live and VOD cases.
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = if (isVaultMode) Color(0xFF800020) else if (isVod) colors.surfaceGlass else luxuryGoldPrimary.copy(alpha = 0.25f)
                ) {
                    Text(
                        text = if (isVaultMode) "🔥 VAULT 18+ VIP" else if (isVod) "🎬 VOD ON-DEMAND" else "● LIVE BROADCAST",
                        modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
                        color = if (isVaultMode) Color(0xFFFF3377) else luxuryGoldBright,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Only this flag picks the body, so the two layouts never appear together.
            if (isVod) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = graniteDarkCard,
                        border = BorderStroke(0.6.dp, goldGlassBorder)
                    ) {
                        Text(
                            text = vodYear,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = platinumSilver,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = graniteDarkCard,
                        border = BorderStroke(0.6.dp, goldGlassBorder)
                    ) {
                        Text(
                            text = vodRating,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = luxuryGoldBright,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Fixed label, shown for every on-demand item whatever the year or rating
                    // passed in.
                    Text(
                        text = "4K / 8K HDR  ·  Dolby Surround Sound",
                        color = luxuryGoldBright,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Capped at two lines with an ellipsis so a long overview cannot stretch the
                // panel. The cast line below is capped at one line.
                Text(
                    text = vodOverview,
                    color = Color.White,
                    fontSize = 10.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = "Cast: $vodCast",
                    color = platinumSilver.copy(alpha = 0.8f),
                    fontSize = 9.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            } else {
                // Entries are composed only as they scroll into view. An empty list leaves just
                // the header visible.
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // No key is given, so items are tracked by position. clickable sits after the
                    // border and before the padding, so the tap area covers the padded box inside
                    // the outline, and each tap passes that row's entry to the callback.
                    items(currentEpgProgramList) { entry ->
                        Box(
                            modifier = Modifier
                                .border(BorderStroke(1.dp, colors.glassBorder), RoundedCornerShape(4.dp))
                                .clickable { onProgramBlockClicked(entry) }
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                        ) {
                            // Only the title is shown. Times or other entry fields are not
                            // displayed in the chip.
                            Text(
                                text = entry.title,
                                color = colors.textPrimary,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}
