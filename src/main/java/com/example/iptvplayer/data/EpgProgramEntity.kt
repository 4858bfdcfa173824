package com.example.iptvplayer.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * syncedAtMs defaults to the wall-clock time at construction unless one is passed.
 */
@Entity(tableName = "epg_programs")
data class EpgProgramEntity(
    val channelId: String,
    val startTime: String,
    val endTime: String,
    val title: String,
    val startTimeFormatted: String,
    val endTimeFormatted: String,
    val syncedAtMs: Long = System.currentTimeMillis(),
    val startTimestamp: Long = 0L,
    @PrimaryKey(autoGenerate = true) val id: Long = 0L
)
