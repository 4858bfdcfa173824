/*
 * Lists three tile categories: channels, movies and apps.
 */
package com.example.iptvplayer.ui

enum class TileCategory {
    CHANNELS, MOVIES, APPS
}
