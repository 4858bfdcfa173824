package com.example.iptvplayer.ui

/**
 * Ignores its argument and gives null for every item.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
