/*
 * Renders a genre chip's label with a color chosen in order of priority: black when focused, then,
 * when selected, black if isGranite is set or green if not, and platinum silver otherwise. It
 * reads the focus state itself, so the text color follows focus changes without the parent passing
 * a new value.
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

internal class MoviesAndSeriesScreenLabel(
    private val isSelected: Boolean,
    private val isGranite: Boolean,
    private val label: String,
    private val isFocusedState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Read during composition, so a focus change recomposes this label.
        val isFocused = isFocusedState.value
        val textColor =
            when {
                isFocused -> Color.Black
                isSelected ->
                    if (isGranite) {
                        Color.Black
                    } else {
                        Color(0xFF00FF66)
                    }
                else -> platinumSilver
            }

        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = textColor,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
