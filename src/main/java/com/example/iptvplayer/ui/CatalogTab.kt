/*
 * Lists the catalog tabs, each paired with a fixed upper-case title string.
 */
package com.example.iptvplayer.ui

enum class CatalogTab(val title: String) {
    MOVIES("MOVIES"),
    TV_SHOWS("TV SHOWS / SERIES"),
    FAVORITES("MY FAVORITES")
}
