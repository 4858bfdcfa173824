package com.example.iptvplayer.ui

import kotlin.jvm.internal.Lambda

// Maps a grid index to the key of the item at that index.
class ItemKeyLambda(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * The index must be within items, and the key comes from the item itself.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index));
    }
}
