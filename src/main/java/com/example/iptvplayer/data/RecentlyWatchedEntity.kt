package com.example.iptvplayer.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per played VOD stream; the player writes it again while playing, so the row holds the
 * latest position and watch time.
 */
@Entity(tableName = "recently_watched")
data class RecentlyWatchedEntity(
    @PrimaryKey val streamUrl: String,
    val name: String,
    val channelId: String,
    val logoUrl: String,
    val category: String,
    val isVod: Boolean,
    val watchedTimestamp: Long,
    val playbackPositionMs: Long
)
