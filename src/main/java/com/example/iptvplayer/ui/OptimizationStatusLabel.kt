/*
 * Shows the current network optimization status text, centered and bold, and recolors it while
 * optimization is running.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OptimizationStatusLabel(
    private val goldBright: Color,
    private val optimizationStatus: MutableState<String>,
    private val isOptimizingNetwork: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both values come from MutableState read during composition, so any write to the status
        // text or the running flag redraws this label; gold marks a run in progress, black
        // otherwise.
        Text(
            optimizationStatus.value,
            color = if (isOptimizingNetwork.value) goldBright else Color.Black,
            fontWeight = FontWeight.Black,
            fontSize = 10.5.sp,
            modifier = Modifier.padding(vertical = 10.dp),
            textAlign = TextAlign.Center
        )
    }
}
