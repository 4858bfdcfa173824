package com.example.iptvplayer

import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity

/**
 * The player hands over a copy whose isFavorite already holds the new value, so it is stored as given.
 */
internal suspend fun toggleTargetFavoriteStatus(
    targetChannel: ChannelEntity,
    dao: ChannelDao
) {
    dao.updateFavoriteStatus(targetChannel.streamUrl, targetChannel.isFavorite)
}
