/*
 * Click action that passes the item's streamUrl to the favorite-toggle callback.
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

internal class ToggleFavoriteAction(
    private val onToggleFavorite: (String) -> Unit,
    private val item: ChannelEntity
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite(item.streamUrl)
    }
}
