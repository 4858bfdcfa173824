package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

/**
 * Specialized function class for LazyColumn items key parameter.
 * Maps an item index to the key of the channel at that index.
 */
class ItemKeyProvider(
    private val key: (ChannelEntity) -> Any,
    private val items: List<ChannelEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must lie within items, and keys must be unique across the list, or LazyColumn
        // throws.
        return key(items[index])
    }
}
