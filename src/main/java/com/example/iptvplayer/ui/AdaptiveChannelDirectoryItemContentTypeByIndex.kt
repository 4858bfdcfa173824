/*
 * Turns a per-item content-type function into the index-based form that lazy lists take, reading
 * items[index].
 */
package com.example.iptvplayer.ui

internal class AdaptiveChannelDirectoryItemContentTypeByIndex<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
