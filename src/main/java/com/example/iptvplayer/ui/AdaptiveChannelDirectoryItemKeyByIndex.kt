/*
 * Turns a per-item key function into an index-based one that reads items[index].
 */
package com.example.iptvplayer.ui

internal class AdaptiveChannelDirectoryItemKeyByIndex<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
