/*
 * Draws one equalizer preset name as a small bold label, for places that take a composable lambda.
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

internal class EqualizerPresetLabel(
    private val isPresetActive: Boolean,
    private val silverTrim: Color,
    private val preset: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Black when active, otherwise the silver trim color. The active flag is a plain Boolean
        // fixed at construction, so a new instance is needed when the selection changes.
        Text(
            preset,
            color = if (isPresetActive) Color.Black else silverTrim,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
