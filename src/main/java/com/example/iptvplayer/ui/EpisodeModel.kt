/*
 * Holds an episode's number, title, duration text, overview and backing channel entity.
 */
package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

data class EpisodeModel(
    val episodeNumber: Int,
    val title: String,
    val duration: String,
    val overview: String,
    val channelEntity: ChannelEntity
)
