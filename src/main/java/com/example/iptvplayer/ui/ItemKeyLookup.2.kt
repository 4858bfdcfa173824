package com.example.iptvplayer.ui

/**
 * Turns an item-based key function into an index-based one. The index must be within items.
 */
class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
