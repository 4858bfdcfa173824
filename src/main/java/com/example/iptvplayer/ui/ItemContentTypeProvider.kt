package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

/**
 * Specialized function class for LazyColumn items contentType parameter.
 * Maps an item index to the content type of the channel at that index.
 */
class ItemContentTypeProvider(
    private val contentType: (ChannelEntity) -> Nothing?,
    private val items: List<ChannelEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Always yields null here, since contentType returns Nothing?; index must lie within
        // items.
        return contentType(items[index])
    }
}
