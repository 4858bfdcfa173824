/*
 * Shows the live speed test button label, switching its text and color with the shared monitoring
 * flag.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class LiveSpeedButtonLabel(
    private val goldBright: Color,
    private val isLiveSpeedMonitoring: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading isLiveSpeedMonitoring.value during composition makes this label recompose
        // whenever the flag changes, keeping text and color in step.
        Text(
            text = if (isLiveSpeedMonitoring.value) {
                "⏹ STOP LIVE MONITOR"
            } else {
                "▶ START LIVE SPEED TEST"
            },
            color = if (isLiveSpeedMonitoring.value) {
                // Black while monitoring runs, otherwise the bright gold passed in.
                Color.Black
            } else {
                goldBright
            },
            fontWeight = FontWeight.Black,
            fontSize = 9.5.sp,
            modifier = Modifier.padding(
                vertical = 6.dp,
                horizontal = 10.dp
            )
        )
    }
}
