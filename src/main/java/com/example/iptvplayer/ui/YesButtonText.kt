/*
 * Draws the YES label of a dialog button, with the same text, size and padding rules as NO but its
 * own focused color.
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

class YesButtonText(
    private val isYesFocused: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        Text(
            "YES",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 10.dp),
            color = if (isYesFocused.value) Color(0xFFFF3B30) else platinumSilver,
            fontSize = 13.sp,
            fontWeight = FontWeight.Black
        )
    }
}
