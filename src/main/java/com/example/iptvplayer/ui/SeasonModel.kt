/*
 * Immutable value pairing a season's number and name with its episode list.
 */
package com.example.iptvplayer.ui

data class SeasonModel(
    val seasonNumber: Int,
    val seasonName: String,
    val episodes: List<EpisodeModel>
)
