/*
 * Shows one labelled horizontal ribbon. When vault mode is on and live channels exist, it shows
 * channel tiles; otherwise it shows logo shortcut tiles. Both branches emit 10000 items and map
 * each index back to the source list by modulo, so the row appears to scroll endlessly. Focus
 * changes write into caller-owned state, and selections go back through the two callbacks.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.focus.thinkStreamFocus

/**
 * The caller owns the list state and both mutable states; this function only writes them. As a
 * LazyItemScope extension, it runs as one item of an outer lazy list.
 */
@Composable
internal fun LazyItemScope.RibbonSectionContent(
    listStateRibbon2: LazyListState,
    isAdultVaultMode: Boolean,
    adultLiveChannels: List<ChannelEntity>,
    isRibbon2Focused: MutableState<Boolean>,
    lastRibbon2InteractTime: MutableLongState,
    onChannelSelected: (ChannelEntity, List<ChannelEntity>) -> Unit,
    activeRibbon2Items: List<String>,
    onShortcutSelected: (String) -> Unit
) {
          // Ribbon 2 - Pure Apps (with adult channels when in vault mode)
          Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
              Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                  Text(
                      text = if (isAdultVaultMode) "VIP ADULT LIVE BROADCASTS" else "PAID STREAMING SERVICES", 
                      color = if (isAdultVaultMode) Color(0xFFFF2E63) else Color(0xFF94A3B8), 
                      fontSize = 11.sp, 
                      fontWeight = FontWeight.Black, 
                      letterSpacing = 1.sp
                  )
                  // This is the same condition that picks the channel branch below, so the badge
                  // appears only when channel tiles are shown.
                  if (isAdultVaultMode && adultLiveChannels.isNotEmpty()) {
                      Text(text = "● LIVE", color = Color(0xFFFF2244), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                  }
              }
              // hasFocus stays true while any child tile holds focus, so the flag holds as the
              // user moves between tiles. The timestamp is set only when focus is gained, not when
              // it is lost.
              LazyRow(modifier = Modifier.onFocusChanged { isRibbon2Focused.value = it.isFocused || it.hasFocus; if(it.isFocused || it.hasFocus) lastRibbon2InteractTime.longValue = System.currentTimeMillis() }, state = listStateRibbon2, reverseLayout = false, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                  // The fallback branch divides by activeRibbon2Items.size, so it needs a
                  // non-empty list.
                  if (isAdultVaultMode && adultLiveChannels.isNotEmpty()) {
                      // With 3 channels, index 7 maps to channel 7 % 3 = 1. The index suffix keeps
                      // keys unique, since each channel repeats every 3 items.
                      items(count = 10000, key = { index -> "adult_${adultLiveChannels[index % adultLiveChannels.size].hashCode()}_$index" }) { index -> ChannelTileContent(adultLiveChannels, onChannelSelected)(this, index) }
                  } else {
                      // Normal shortcuts - use same infinite scroll pattern
                      items(count = 10000, key = { index -> "${activeRibbon2Items[index % activeRibbon2Items.size]}_$index" }) { index ->
                      val item = activeRibbon2Items[index % activeRibbon2Items.size]
                      val logoUrl = getServiceLogoAsset(item).let { asset -> if (asset.isNotBlank()) "file:///android_asset/logos/$asset" else "" }
                      // Remembered per item, this single source is shared by focusable,
                      // thinkStreamFocus and clickable, so focus styling and clicks see the same
                      // interactions.
                      val interactionSource = remember { MutableInteractionSource() }
                      // indication = null removes the default click feedback; the only visual
                      // response is the 1.06 focus scale.
                      Box(modifier = Modifier.width(108.dp).height(43.dp).focusable(interactionSource = interactionSource).thinkStreamFocus(interactionSource = interactionSource, scaleOnFocus = 1.06f).clickable(interactionSource = interactionSource, indication = null) { onShortcutSelected(item) }, contentAlignment = Alignment.TopStart) {
                          // The tile's own onClick and the Box click both call onShortcutSelected
                          // with the same item.
                          SmartImageTile(imageUrl = logoUrl, title = item, category = TileCategory.APPS, modifier = Modifier.fillMaxSize(), onClick = { onShortcutSelected(item) })
                      }
                      }
                  }
              }
          }
  }
