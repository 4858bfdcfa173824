/*
 * Builds a key from the raw index plus the channel id picked by modulo, so repeating channels keep
 * unique keys; the list must be non-empty.
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

internal class Ribbon2AdultKey(
    private val adultLiveChannels: List<ChannelEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = "r2_adult_live_${index}_${adultLiveChannels[index % adultLiveChannels.size].channelId}"
}
