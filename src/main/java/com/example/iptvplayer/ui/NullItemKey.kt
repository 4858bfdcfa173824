package com.example.iptvplayer.ui

import kotlin.jvm.internal.Lambda

// Default key for lazy grid items: no explicit key.
object NullItemKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    /**
     * A null key makes the grid fall back to a position-based key.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
