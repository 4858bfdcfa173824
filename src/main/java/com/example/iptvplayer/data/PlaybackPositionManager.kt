/*
 * Keeps playback positions in a private SharedPreferences file, with the stream URL as the key;
 * each call reopens the file, and writes are applied asynchronously.
 */
package com.example.iptvplayer.data

import android.content.Context

object PlaybackPositionManager {
    private const val PREFS_NAME = "syncstream_playback_positions"

    fun savePosition(context: Context, streamUrl: String, positionMs: Long) {
        // Blank URLs are ignored, so no entry is ever keyed by one.
        if (streamUrl.isBlank()) return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putLong(streamUrl, positionMs).apply()
    }

    fun getPosition(context: Context, streamUrl: String): Long {
        // Blank or never-saved URLs both read as 0, the same as a position saved at zero.
        if (streamUrl.isBlank()) return 0L
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getLong(streamUrl, 0L)
    }

    fun clearPosition(context: Context, streamUrl: String) {
        if (streamUrl.isBlank()) return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().remove(streamUrl).apply()
    }
}
