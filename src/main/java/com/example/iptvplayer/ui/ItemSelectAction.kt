/*
 * Click action that routes a channel to the series callback or the media callback, chosen by
 * isSeriesItem.
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.data.isSeriesItem

internal class ItemSelectAction(
    private val item: ChannelEntity,
    private val onSeriesSelected: (ChannelEntity) -> Unit,
    private val onMediaSelected: (ChannelEntity) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Exactly one callback runs per invocation, and it receives the same item.
        if (item.isSeriesItem()) {
            onSeriesSelected(item)
        } else {
            onMediaSelected(item)
        }
    }
}
