package com.example.iptvplayer.ui

/**
 * Returns a null content type for every item, so all category chips share one content type.
 */
internal object AdaptiveChannelDirectoryNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
