/*
 * Describes one playable stream: primary URL, optional backup, live flag, title.
 */
package com.example.iptvplayer.ui.player

/**
 * A null or empty backupUrl makes failure recovery skip the backup step.
 */
data class StreamSource(
    val primaryUrl: String,
    val backupUrl: String? = null,
    val isLive: Boolean = true,
    val title: String = ""
)
