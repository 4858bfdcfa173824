/*
 * Draws a small 16 dp star icon whose tint shows favorite status.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun FavoriteIcon(isFav: Boolean) {
    Icon(
        imageVector = Icons.Default.Star,
        contentDescription = "Favorite",
        modifier = Modifier
            .size(16.dp),
        tint = if (isFav) Color(0xFFFFD700) else Color.White.copy(alpha = 0.5f)
    )
}
