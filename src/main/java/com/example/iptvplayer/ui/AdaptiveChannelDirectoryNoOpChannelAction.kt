/*
 * A channel callback that ignores the channel it is given and does nothing.
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

internal object AdaptiveChannelDirectoryNoOpChannelAction : (ChannelEntity) -> Unit {
    override fun invoke(channel: ChannelEntity) {}
}
