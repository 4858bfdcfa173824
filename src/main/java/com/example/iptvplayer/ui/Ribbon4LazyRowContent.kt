/*
 * Provides the LazyRow's content as a function object: it declares 10000 slots, gives each slot a
 * key, and passes every slot index to one shared Ribbon4ItemContent.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.lazy.LazyListScope
import com.example.iptvplayer.data.ChannelEntity

internal class Ribbon4LazyRowContent(
    private val ribbon4DisplayList: List<ChannelEntity>,
    private val onChannelSelected: (ChannelEntity, List<ChannelEntity>) -> Unit,
    private val isAdultVaultMode: Boolean,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyRowScope: LazyListScope) {
        val itemContent = Ribbon4ItemContent(ribbon4DisplayList, onChannelSelected, isAdultVaultMode)
        // A large fixed count lets the ribbon scroll as if it were endless.
        lazyRowScope.items(
            count = 10000,
            key = { idx ->
                if (ribbon4DisplayList.isNotEmpty()) {
                    // With 4 channels, slot 9 maps to channel 9 % 4 = 1 and pass 9 / 4 = 2, so
                    // repeats of the same channel get distinct keys.
                    val item = ribbon4DisplayList[idx % ribbon4DisplayList.size]
                    "${item.stateOrRegion}_${item.channelId}_${idx / ribbon4DisplayList.size}"
                } else {
                    // An empty list falls back to the bare index as the key, and Content draws
                    // nothing for these slots.
                    idx
                }
            }
        ) { index ->
            itemContent.Content(index)
        }
    }
}
