package com.example.iptvplayer.ui

import kotlin.jvm.internal.Lambda

// Maps a grid index to the content type of the item at that index.
class ItemContentTypeLambda(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Items sharing a content type can reuse each other's composition; the index must be in range.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index));
    }
}
