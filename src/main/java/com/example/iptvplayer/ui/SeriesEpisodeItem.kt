/*
 * Renders one episode card in a lazy list, taking the episode from an untyped list by index. A
 * remembered focus flag drives every focused versus unfocused colour and the border width. Enter
 * or D-pad center key presses and clicks both hand the episode to onPlayEpisode. Titles that split
 * into exactly two parts on " - " show as two stacked lines, and a duration badge appears only
 * when the duration is non-empty.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.data.ChannelEntity

// Card for a single episode row of the series episode list.
@Composable
fun LazyItemScope.SeriesEpisodeItem(
    items: List<*>,
    seriesEntity: ChannelEntity,
    onPlayEpisode: (EpisodeModel) -> Unit,
    index: Int
) {
    // The entry at index is cast to EpisodeModel, so the caller must pass a list holding that type
    // there; any other type throws ClassCastException.
    val ep = items[index] as EpisodeModel

    // Kept across recompositions by remember, this flag is the only input for the focus-dependent
    // styling below.
    val isFocused = remember { mutableStateOf(false) }
    val cardColor = Color(0xFF0F172A)
    val focusedCardColor = Color(0xFF1E293B)


    // The onFocusChanged callback comes before focusable() in the chain, so it reports that
    // element's focus and updates the flag on every change.
    val cardModifier = Modifier.fillMaxWidth().onFocusChanged(remember {
        object : (androidx.compose.ui.focus.FocusState) -> Unit {
            override fun invoke(value: androidx.compose.ui.focus.FocusState) {
                isFocused.value = value.isFocused
            }
        }
    }).onKeyEvent(remember(ep, seriesEntity, onPlayEpisode) {
        object : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
            override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
                // Only a KeyDown of DirectionCenter or Enter plays the episode, so one press fires
                // once, not again on KeyUp. Returning false for other keys lets D-pad navigation
                // reach the list.
                if (!(event.type == androidx.compose.ui.input.key.KeyEventType.KeyDown && 
                    (event.key == androidx.compose.ui.input.key.Key.DirectionCenter || 
                     event.key == androidx.compose.ui.input.key.Key.Enter))) return false
                onPlayEpisode(ep)
                return true
            }
        }
    }).clickable(onClick = remember(ep, seriesEntity, onPlayEpisode) {
        object : () -> Unit {
            override fun invoke() {
                onPlayEpisode(ep)
            }
        }
    }).focusable()

    Card(
        modifier = cardModifier,
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isFocused.value) focusedCardColor else cardColor.copy(alpha = 0.85f)
        ),
        border = BorderStroke(
            width = if (isFocused.value) 2.5.dp else 1.dp,
            color = if (isFocused.value) Color(0xFF00E5FF) else Color.White.copy(alpha = 0.1f)
        )
    ) {
        Row(
            modifier              = Modifier.padding(12.dp).fillMaxWidth(),
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // For example, "S01E02 - Pilot" gives two parts and shows as two lines. "A - B - C"
            // gives three parts, and a title with no separator gives one, so both fall to the
            // single full-title line.
            val parts = ep.title.split(" - ")
            if (parts.size == 2) {
                // The weight(1f) lets the title take the remaining width, which keeps the duration
                // badge at the right edge.
                Column(Modifier.weight(1f)) {
                    Text(parts[0], color = if (isFocused.value) Color.White else Color(0xFFB0BEC5),
                        fontSize = 11.sp, maxLines = 1)
                    Text(parts[1], color = if (isFocused.value) Color.White else Color(0xFFECEFF1),
                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 2,
                        overflow = TextOverflow.Ellipsis)
                }
            } else {
                Text(ep.title, modifier = Modifier.weight(1f),
                    color = if (isFocused.value) Color.White else Color(0xFFECEFF1),
                    fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 2,
                    overflow = TextOverflow.Ellipsis)
            }
            // With an empty duration, neither the spacer nor the badge is drawn.
            if (ep.duration.isNotEmpty()) {
                Spacer(Modifier.width(8.dp))
                Surface(
                    color = if (isFocused.value) Color.White.copy(alpha = 0.25f) else Color.White.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(6.dp)
                ) {
                    Text(ep.duration,
                        color = if (isFocused.value) Color.White else Color(0xFFB0BEC5),
                        fontSize = 12.sp, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp))
                }
            }
        }
    }
}
