/*
 * Draws one genre chip inside a lazy list. It takes the key and label at an index and marks the
 * chip selected when that key equals the shared selected-genre value. The chip also tracks its own
 * focus in remembered state, which the label child reads to pick its text color. A click writes
 * the chip's key into the shared state, so every chip recomposes and only the matching one shows
 * as selected.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.iptvplayer.ui.theme.SyncStreamColors
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.silverGlassBorder

class MoviesAndSeriesScreenItem(
    private val items: List<Pair<String, String>>,
    private val isGranite: Boolean,
    private val themeColors: SyncStreamColors,
    private val selectedGenre: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val (key, label) = items[index]
        val isSelected = selectedGenre.value == key
        // Per-chip focus flag, kept across recompositions and shared by the focus callback and the
        // label.
        val isFocusedState = remember { mutableStateOf(false) }
        val selectionColor = if (isGranite) luxuryGoldPrimary else Color(0xFF00FF66)
        val itemShape = RoundedCornerShape(8.dp)
        val isFocused = isFocusedState.value
        // Focus is checked before selection, so a chip that is both focused and selected gets the
        // focused fill.
        val containerColor =
            when {
                isFocused ->
                    if (isGranite) {
                        luxuryGoldBright
                    } else {
                        Color(0xFF00FF66)
                    }
                isSelected ->
                    if (isGranite) {
                        luxuryGoldPrimary
                    } else {
                        Color(0xFF1E293B)
                    }
                else -> themeColors.surfaceGlass
            }
        // Either focus or selection gives the 1.5 dp accent border; otherwise the chip has a 1 dp
        // silver border.
        val borderStroke = if (isSelected || isFocused) BorderStroke(1.5.dp, if (isGranite) luxuryGoldBright else Color(0xFF00FF66)) else BorderStroke(1.dp, silverGlassBorder)

        Surface(
            modifier =
                Modifier
                    .onFocusChanged(remember { MoviesAndSeriesScreenFocusChanged(isFocusedState) })
                    .clickable(onClick = remember(selectedGenre, key) { MoviesAndSeriesScreenGenreClick(key, selectedGenre) }),
            shape = itemShape,
            color = containerColor,
            border = borderStroke,
        ) {
            MoviesAndSeriesScreenLabel(isSelected, isGranite, label, isFocusedState)()
        }
    }
}
