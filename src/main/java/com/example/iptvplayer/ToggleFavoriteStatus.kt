/*
 * Writes the inverse of the flag held by the passed entity, not of the stored row, keyed by stream
 * URL.
 */
package com.example.iptvplayer

import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity

internal suspend fun toggleFavoriteStatus(
    movieItem: ChannelEntity,
    dao: ChannelDao
) {
    dao.updateFavoriteStatus(movieItem.streamUrl, !movieItem.isFavorite)
}
