/*
 * Composable content for a lazy list item: a title above a horizontally scrolling LazyRow of logo
 * tiles. The caller owns the scroll state, the focus flag and the last-interaction time, which a
 * focus listener on the row receives. Each tile maps its index onto serviceNames, looks up a logo
 * asset and passes the service name to onShortcutSelected on click. Adult vault mode replaces both
 * the title text and its colour.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import com.example.iptvplayer.ui.focus.thinkStreamFocus

/**
 * Draws a logo ribbon (ribbon 1 or 2) as a title over a wrapping row of service tiles. serviceNames must
 * not be empty, because each tile picks its item by modulo.
 */
internal class RibbonSection(
    private val isAdultVaultMode: Boolean,
    private val listState: LazyListState,
    private val isFocused: MutableState<Boolean>,
    private val lastInteractTime: MutableLongState,
    private val serviceNames: List<String>,
    private val onShortcutSelected: (String) -> Unit,
    private val title: String
) {
    /**
     * As an operator extension on LazyItemScope, it can only be called with a lazy list item scope
     * as receiver, for example from inside an item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // In vault mode the title passed in is ignored, and the colour switches from slate
            // grey to pink-red.
            val titleText = if (isAdultVaultMode) "VIP ADULT STUDIOS & PORTALS" else title
            Text(
                text = titleText, color = if (isAdultVaultMode) Color(0xFFFF2E63) else Color(0xFF94A3B8),
                fontSize = 11.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp
            )

            // Because the row uses the caller's listState, the caller can read or restore the
            // scroll position, and onFocusChanged on the row fires when the row or any tile inside
            // it gains or loses focus.
            LazyRow(
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.onFocusChanged(LogoRibbonFocusListener(isFocused, lastInteractTime))
            ) {
                // A large count with modulo indexing makes the row appear endless.
                items(
                    10000,
                    key = LogoRibbonItemKey(serviceNames)
                ) { index ->
                        val listItems = serviceNames
                        // With three service names, index 7 gives 7 % 3 = 1, so the second name is
                        // shown, and the names repeat in order across all 10000 slots.
                        val serviceName = listItems[index % listItems.size]
                        val resName = getServiceLogoAsset(serviceName)
                        // Only a non-blank asset name becomes a URL under the logos asset folder;
                        // otherwise an empty string is passed to the tile.
                        val logoUrl = if (resName.isNotBlank()) "file:///android_asset/logos/$resName" else ""

                        // thinkStreamFocus and clickable share one source, so the focus effect and
                        // clicks see the same interaction state. With indication set to
                        // null, no default ripple is drawn.
                        val interactionSource = remember { MutableInteractionSource() }
                        // Each tile is a fixed 108 by 43 dp cell, so every item has the same
                        // width, and the focus modifier receives a 1.06 scale factor.
                        Box(
                            modifier = Modifier
                                .width(108.dp)
                                .height(43.dp)
                                .thinkStreamFocus(interactionSource = interactionSource, scaleOnFocus = 1.06f)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = ShortcutSelectAction(onShortcutSelected, serviceName)
                                )
                        ) {
                            // The tile gets its own onClick as well, built from the same callback
                            // and service name as the Box's clickable.
                            SmartImageTile(logoUrl, serviceName, TileCategory.APPS, Modifier.fillMaxSize(), onClick = ShortcutTileSelectAction(onShortcutSelected, serviceName))
                        }
                }
            }
        }
    }
}
