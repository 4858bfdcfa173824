/*
 * Looks up the item at a list index and returns its content type; an index out of range throws.
 */
package com.example.iptvplayer.ui

class MoviesAndSeriesScreenContentTypeAt(
    private val contentType: (Pair<String, String>) -> Any?,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
