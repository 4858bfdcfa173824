package com.example.iptvplayer.ui

// Maps a grid index to the key of the item at that index.
class GridItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The index must be within items, and the key comes from the item itself.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
