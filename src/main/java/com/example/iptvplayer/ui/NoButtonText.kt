/*
 * Draws the NO label of a dialog button and picks its color from a focus flag of the kind
 * NoFocusChangedHandler writes.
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
import com.example.iptvplayer.ui.theme.platinumSilver

class NoButtonText(
    private val isNoFocused: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        Text(
            "NO",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 10.dp),
            color = if (isNoFocused.value) Color.Black else platinumSilver,
            fontSize = 13.sp,
            fontWeight = FontWeight.Black
        )
    }
}
