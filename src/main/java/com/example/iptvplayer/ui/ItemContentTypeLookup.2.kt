package com.example.iptvplayer.ui

/**
 * Turns an item-based content-type function into an index-based one. The index must be within
 * items.
 */
class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
