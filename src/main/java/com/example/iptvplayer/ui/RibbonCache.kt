/*
 * Process-wide holder for two channel lists, both empty until assigned; clear() resets both to
 * empty.
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

object RibbonCache {
    var cachedMappedTop50Ribbon: List<ChannelEntity> = emptyList()
    var cachedPopularVodMovies: List<ChannelEntity> = emptyList()

    fun clear() {
        cachedMappedTop50Ribbon = emptyList()
        cachedPopularVodMovies = emptyList()
    }
}
