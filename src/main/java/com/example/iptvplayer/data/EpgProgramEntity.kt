package com.example.iptvplayer.data

/**
 * syncedAtMs defaults to the wall-clock time at construction unless one is passed.
 */
data class EpgProgramEntity(
    val channelId: String,
    val startTime: String,
    val endTime: String,
    val title: String,
    val startTimeFormatted: String,
    val endTimeFormatted: String,
    val syncedAtMs: Long = System.currentTimeMillis()
)
