/*
 * Renders one channel from a fixed list as a focusable, clickable card for a lazy grid, with the
 * grid calling the instance like a composable function for each index. Each call keeps its own
 * focus flag in remembered state. The same state holder goes to the focus handler and drives the
 * border. A click hands the item's channel and the stored callback to the click helper, and
 * MovieCardContent draws the card body.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.iptvplayer.data.ChannelEntity

class ChannelGridItem(
    private val items: List<ChannelEntity>,
    private val onMovieSelected: (ChannelEntity) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must lie within items, or the lookup throws; the grid's item count should equal
        // items.size.
        val channel = items[index]
        // Starts false, so a new card shows the thin unfocused border; the flag is lost when the
        // item leaves composition.
        val focusState = remember { mutableStateOf(false) }
        val isFocused by focusState
        // onFocusChanged sits before clickable so it sees that node's focus changes; while
        // focused, the border widens from 0.5 to 2.5 dp and changes colour.
        Card(modifier =
            Modifier
                .fillMaxWidth()
                .height(155.dp)
                .onFocusChanged(MoviesAndSeriesScreenItemFocusChanged(focusState))
                .clickable(onClick = MoviesAndSeriesScreenMovieClick(onMovieSelected, channel)),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFF0F172A)
            ),
            border = BorderStroke(
                if (isFocused) 2.5f.dp else 0.5f.dp,
                if (isFocused) Color(0xFF00FF66) else Color(0xFF1E293B)
            )
        ) {
            // with makes the MovieCardContent instance the receiver, so Content() resolves as its
            // member.
            with(MovieCardContent(channel)) { Content() }
        }
    }
}
