package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity

/**
 * Header plus horizontal row for the fourth ribbon. The header text and colour switch on
 * isAdultVaultMode. Row focus is reported through the shared focus flag and interaction timestamp.
 */
class Ribbon4ItemContent(
    private val isAdultVaultMode: Boolean,
    private val listStateRibbon4: LazyListState,
    private val isRibbon4Focused: MutableState<Boolean>,
    private val lastRibbon4InteractTime: MutableLongState,
    private val ribbon4DisplayList: List<ChannelEntity>,
    private val onChannelSelected: (ChannelEntity, List<ChannelEntity>) -> Unit
) {

    /**
     * Declared on LazyItemScope, so it can only be called from inside a lazy list item.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Reading isAdultVaultMode here fixes the label for this instance; a mode change needs
            // a new instance.
            Text(
                text = if (isAdultVaultMode) "TRENDING ADULT SERIES & HARDCORE" else "POPULAR VIDEOS ON DEMAND",
                color = if (isAdultVaultMode) Color(0xFFFF4D88) else Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp
            )
            // ── RIBBON 4 ──
            LazyRow(
                state = listStateRibbon4,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.onFocusChanged { setupRibbon4Focus(isRibbon4Focused, lastRibbon4InteractTime, it) },
                content = Ribbon4RowContent(ribbon4DisplayList, onChannelSelected, isAdultVaultMode)
            )
        }
    }
}
