package com.example.iptvplayer.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Represents a Channel/Stream record inside local database. stateOrRegion and
 * genreCategory allow provincial categorization and filtering.
 */
@Entity(
        tableName = "channels",
        indices = [Index(value = ["name", "epgNowTitle"]), Index(value = ["channelId"])]
)
/**
 * streamUrl is the primary key, so a REPLACE insert with the same URL overwrites the whole row,
 * user flags included.
 */
data class ChannelEntity(
        @PrimaryKey val streamUrl: String,
        val channelId: String,
        val name: String,
        val groupTitle: String,
        val logoUrl: String,
        val isVod: Boolean, // Flag to indicate whether it's Video On Demand
        val stateOrRegion: String, // Capital, Province name (e.g., "Lahore", "Sindh", "Islamabad")
        val genreCategory: String, // Genre for movies (e.g., "Action", "Drama", "Comedy", "Live TV")
        val isFavorite: Boolean = false,
        val isRecent: Boolean = false,
        // Current EPG program title playing on this channel
        val epgNowTitle: String = "",
        val isAdult: Boolean = false,
        val isSeries: Boolean = false,
        // Tagged as a local original in the state guide
        val isLocalSpecial: Boolean = false
)
