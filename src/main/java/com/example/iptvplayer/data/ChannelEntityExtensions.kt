/*
 * Sorts VOD entries into series and movies and cleans names for display. isSeriesItem trusts a set
 * isSeries flag, otherwise tests the name, group title and genre against the patterns; isMovieItem
 * is any VOD item that is not a series, so non-VOD entries are neither.
 */
package com.example.iptvplayer.data

import com.example.iptvplayer.network.ClientDisplaySanitizer

/**
 * Case-insensitive episode markers such as "S01E05", "S1.2" or "3x07", or whole-word series
 * keywords.
 */
private val SERIES_PATTERNS = listOf(
    Regex("(?i)S[0-9]{1,2}\\s*E[0-9]{1,2}"),
    Regex("(?i)S[0-9]{1,2}\\.[0-9]{1,2}"),
    Regex("(?i)S[0-9]{1,2}\\.E[0-9]{1,2}"),
    Regex("(?i)[0-9]{1,2}x[0-9]{1,2}"),
    Regex("(?i)\\b(Season|Episode|Ep\\.|Vol\\.|Series|Shows|TV Shows|TV Series|NetFlix Series|HBO Series|Amazon Series|Disney Series|Apple Series|Turkish Series|K-Drama|Anime Series)\\b")
)

fun isSeriesTextMatch(name: String, groupTitle: String = "", category: String = ""): Boolean {
    val combinedText = "$name $groupTitle $category"
    return SERIES_PATTERNS.any { it.containsMatchIn(combinedText) }
}

fun ChannelEntity.isSeriesItem(): Boolean {
    if (!isVod) return false
    if (isSeries) return true
    return isSeriesTextMatch(name, groupTitle, genreCategory)
}

fun ChannelEntity.isMovieItem(): Boolean {
    if (!isVod) return false
    return !isSeriesItem()
}

fun ChannelEntity.getCleanDisplayName(): String {
    return ClientDisplaySanitizer.sanitizeForDisplay(name)
}
