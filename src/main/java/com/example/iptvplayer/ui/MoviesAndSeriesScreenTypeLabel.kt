/*
 * Renders a small green badge naming an entry's kind: "SERIES" when isSeriesItem returns true for
 * the entity, "VOD" otherwise. The badge holds only the entity, so its text changes only when a
 * different entity is passed in.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.data.isSeriesItem

internal class MoviesAndSeriesScreenTypeLabel(
    private val item: ChannelEntity,
) {
    @Composable
    operator fun invoke() {
        val label = if (item.isSeriesItem()) "SERIES" else "VOD"
        Text(
            text = label,
            color = Color(0xFF00FF66),
            fontSize = 7.5.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
        )
    }
}
