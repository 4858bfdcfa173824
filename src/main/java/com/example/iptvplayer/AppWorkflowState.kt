/*
 * Defines the fixed set of workflow states as enum constants.
 */
package com.example.iptvplayer

enum class AppWorkflowState {
    LOGIN,
    RECOMPILING_LOADER,
    MAIN_HUB,
    ALL_CHANNELS,
    MOVIES,
    MOVIE_DETAILS,
    SERIES,
    SERIES_DETAILS,
    SETTINGS,
    FULLSCREEN_PLAYER
}
