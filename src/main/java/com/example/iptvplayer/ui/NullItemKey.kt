package com.example.iptvplayer.ui

// Default key for lazy grid items: no explicit key.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument. A null key makes the grid fall back to a position-based key.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
