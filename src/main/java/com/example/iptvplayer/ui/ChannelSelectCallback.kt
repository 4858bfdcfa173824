/*
 * Behaves the same way as ChannelSelectAction: invoking it forwards the captured channel and adult
 * live list to onChannelSelected.
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

internal class ChannelSelectCallback(
    private val onChannelSelected: (ChannelEntity, List<ChannelEntity>) -> Unit,
    private val channel: ChannelEntity,
    private val adultLiveChannels: List<ChannelEntity>
) : () -> Unit {
    override fun invoke() {
        onChannelSelected(channel, adultLiveChannels)
    }
}
