package com.example.iptvplayer.ui

// Default content type: null for every item.
object MoviesAndSeriesScreenNoContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every row shares the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
