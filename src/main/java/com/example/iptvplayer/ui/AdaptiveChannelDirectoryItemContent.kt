/*
 * Draws one category chip in a lazy list. The entry at index supplies a key and a label, and the
 * chip counts as selected when that key equals the shared selected-category state. Focus is kept
 * in per-item remembered state, which the chip focus listener updates. A click writes the chip's
 * key into the shared state through the select-category action, so every chip reading that state
 * recomposes. The granite flag picks the colours: gold tones when it is set, a fixed green
 * otherwise.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.ui.theme.SyncStreamColors
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver
import com.example.iptvplayer.ui.theme.silverGlassBorder

internal class AdaptiveChannelDirectoryItemContent(
    private val items: List<Pair<String, String>>,
    private val isGranite: Boolean,
    private val selectedCategoryState: MutableState<String>,
    private val themeColors: SyncStreamColors
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Items are (key, display name) pairs, and index must lie within items or this lookup
        // throws.
        val (catKey, catName) = items[index]
        // Selection compares keys, not names, so two categories that share a display name are
        // still selected separately.
        val isSelected = selectedCategoryState.value == catKey
        // Remembered per item, so the focus flag survives recomposition but starts false again
        // when the item leaves and re-enters composition.
        val chipFocused = remember { mutableStateOf(false) }
        val isFocused by chipFocused
        
        // A selected chip gets a solid fill, while others use the theme's glass surface. Focus or
        // selection also widens the border from 1 to 2 dp in the same accent; otherwise it stays
        // the silver glass border.
        val backgroundColor = if (isSelected) { if (isGranite) luxuryGoldPrimary else Color(0xFF00FF66) } else themeColors.surfaceGlass
        
        // onFocusChanged sits before clickable so it observes this chip's own focus target;
        // reversing them would stop focus updates.
        Surface(
            modifier = Modifier
                .height(28.dp)
                .onFocusChanged(AdaptiveChannelDirectoryChipFocusListener(chipFocused))
                .clickable(onClick = AdaptiveChannelDirectorySelectCategoryAction(catKey, selectedCategoryState)),
            shape = RoundedCornerShape(14.dp),
            color = backgroundColor,
            border = BorderStroke(if (isFocused || isSelected) 2.dp else 1.dp, if (isFocused || isSelected) { if (isGranite) luxuryGoldBright else Color(0xFF00FF66) } else silverGlassBorder)
        ) {
            // Selected chips draw black text over their solid fill, and unselected chips use the
            // platinum silver tone.
            Text(
                text = catName,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                color = if (isSelected) Color.Black else platinumSilver,
                fontSize = 10.sp,
                fontWeight = FontWeight.Black
            )
        }
    }
}
