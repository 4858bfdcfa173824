package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.theme.platinumSilver

/**
 * Shows which provider type a mode string means. It uses black text when active and platinumSilver
 * otherwise.
 */
@Composable
fun ProviderModeLabel(mode: String, active: Boolean) {
    // Only the exact "XTREAM" gets the Xtream label; any other value, including lowercase or
    // empty, shows the M3U label.
    val displayMode = if (mode == "XTREAM") "Xtream Codes API" else "M3U / M3U8 URL"

    Text(
        text = displayMode,
        color = if (active) Color.Black else platinumSilver,
        fontWeight = FontWeight.Bold,
        fontSize = 9.sp,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
