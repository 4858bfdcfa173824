/*
 * Binds one channel to the selection callback, so a slot's click handler needs no arguments and
 * passes that channel on.
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

internal class AdaptiveChannelDirectorySlotChannelClick(
    private val onSelectChannel: (ChannelEntity) -> Unit,
    private val channel: ChannelEntity
) : () -> Unit {
    override fun invoke() {
        onSelectChannel(channel)
    }
}
