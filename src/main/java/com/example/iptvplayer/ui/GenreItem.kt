/*
 * Renders one genre chip in a lazy list, tied to a selected-genre state that the chips share. The
 * chip reads its genre by index, shows the selected color when that genre equals the state's
 * value, and on click writes its genre into the state, which recomposes every chip that reads it.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.focus.thinkStreamFocus

@Composable
internal fun LazyItemScope.GenreItem(
    items: List<String>,
    selectedGenre: MutableState<String>,
    index: Int
) {
    // index must lie within items, or this lookup throws.
    val genre = items[index]
    val isSelected = genre == selectedGenre.value
    // Remembered so one interaction source persists across recompositions for the focus modifier.
    val itemInteractionSource = remember { MutableInteractionSource() }
    
    Surface(
        onClick = { selectedGenre.value = genre },
        modifier = Modifier
            .thinkStreamFocus(interactionSource = itemInteractionSource, scaleOnFocus = 1.04f),
        shape = RoundedCornerShape(16.dp),
        color = if (isSelected) Color(0xFF0055FF) else Color(0xFF16253B)
    ) {
        Text(
            text = genre,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
