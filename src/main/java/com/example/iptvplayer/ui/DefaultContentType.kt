package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

/**
 * Specialized function class for LazyColumn items contentType.
 * All channels use the same content type.
 */
object DefaultContentType : (ChannelEntity) -> Nothing? {
    /**
     * Returning null puts every channel in one content type, so any row can reuse another's
     * composition.
     */
    override fun invoke(channel: ChannelEntity): Nothing? = null
}
