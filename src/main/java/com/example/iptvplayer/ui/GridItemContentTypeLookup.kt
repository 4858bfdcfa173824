package com.example.iptvplayer.ui

// Maps a grid index to the content type of the item at that index.
class GridItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Items sharing a content type can reuse each other's composition; the index must be in range.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
