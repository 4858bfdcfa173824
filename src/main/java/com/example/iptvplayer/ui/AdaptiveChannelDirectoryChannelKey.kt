/*
 * Keys a channel by its channelId and name joined with an underscore, e.g. 7 and News give
 * "7_News".
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

internal object AdaptiveChannelDirectoryChannelKey : (ChannelEntity) -> Any {
    override fun invoke(channel: ChannelEntity): Any = "${channel.channelId}_${channel.name}"
}
