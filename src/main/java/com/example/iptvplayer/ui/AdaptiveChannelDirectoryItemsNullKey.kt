package com.example.iptvplayer.ui

/**
 * Returns a null key for every index, so lazy lists key items by position.
 */
internal object AdaptiveChannelDirectoryItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
