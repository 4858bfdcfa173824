/*
 * Writes the inverse of the target's flag as held by the passed entity, not of the stored row,
 * keyed by stream URL.
 */
package com.example.iptvplayer

import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity

internal suspend fun toggleTargetFavoriteStatus(
    targetChannel: ChannelEntity,
    dao: ChannelDao
) {
    dao.updateFavoriteStatus(targetChannel.streamUrl, !targetChannel.isFavorite)
}
