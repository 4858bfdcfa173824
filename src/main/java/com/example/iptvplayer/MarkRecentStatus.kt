/*
 * Marks both a series and one of its episodes as recent, matching each row by its stream URL.
 */
package com.example.iptvplayer

import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity

internal suspend fun markRecentStatus(
    dao: ChannelDao,
    series: ChannelEntity,
    episodeChannel: ChannelEntity
) {
    dao.updateRecentStatus(series.streamUrl, true)
    dao.updateRecentStatus(episodeChannel.streamUrl, true)
}
