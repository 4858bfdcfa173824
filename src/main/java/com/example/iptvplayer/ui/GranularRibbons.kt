package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity

// The hub's ribbons. Each row's pieces write its focus into the states below; a focus change is
// handed on to the dashboard through onFocusChanged, and a pick through onItemInteract.

/**
 * A looping row of service logos; a pick opens the service's shortcut.
 */
@Composable
fun LazyItemScope.GranularBoxLogoRibbon(
    title: String,
    items: List<String>,
    listState: LazyListState,
    isFocusedState: Boolean,
    lastInteractTimeState: Long,
    onFocusChanged: (Boolean) -> Unit,
    onItemInteract: () -> Unit,
    isAdultMode: Boolean,
    onShortcutSelected: (String) -> Unit
) {
    val focused = remember { mutableStateOf(isFocusedState) }
    val lastInteract = remember { mutableLongStateOf(lastInteractTimeState) }
    LaunchedEffect(focused.value) { onFocusChanged(focused.value) }
    val onPick: (String) -> Unit = { onItemInteract(); onShortcutSelected(it) }
    with(RibbonSection(isAdultMode, listState, focused, lastInteract, items, onPick, title)) { invoke() }
}

/**
 * A looping row of channel tiles under its title.
 */
@Composable
fun GranularPosterRibbon(
    title: String,
    channels: List<ChannelEntity>,
    listState: LazyListState,
    isFocusedState: Boolean,
    lastInteractTimeState: Long,
    onFocusChanged: (Boolean) -> Unit,
    onItemInteract: () -> Unit,
    isAdultMode: Boolean,
    onChannelSelected: (ChannelEntity) -> Unit
) {
    val focused = remember { mutableStateOf(isFocusedState) }
    val lastInteract = remember { mutableLongStateOf(lastInteractTimeState) }
    LaunchedEffect(focused.value) { onFocusChanged(focused.value) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text = title, color = Color(0xFF94A3B8), fontSize = 11.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
        LazyRow(
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.onFocusChanged(Ribbon3FocusListener(focused, lastInteract)),
            content = Ribbon3Items(channels, { ch, _ -> onItemInteract(); onChannelSelected(ch) }, isAdultMode)
        )
    }
}

/**
 * A looping row of VOD posters.
 */
@Composable
fun LazyItemScope.GranularCoverageRibbon(
    title: String,
    channels: List<ChannelEntity>,
    listState: LazyListState,
    isFocusedState: Boolean,
    lastInteractTimeState: Long,
    onFocusChanged: (Boolean) -> Unit,
    onItemInteract: () -> Unit,
    isAdultMode: Boolean,
    onChannelSelected: (ChannelEntity) -> Unit
) {
    val focused = remember { mutableStateOf(isFocusedState) }
    val lastInteract = remember { mutableLongStateOf(lastInteractTimeState) }
    LaunchedEffect(focused.value) { onFocusChanged(focused.value) }
    val onPick: (ChannelEntity, List<ChannelEntity>) -> Unit = { ch, _ -> onItemInteract(); onChannelSelected(ch) }
    with(Ribbon4Section(isAdultMode, listState, focused, lastInteract, channels, onPick)) { Content() }
}
