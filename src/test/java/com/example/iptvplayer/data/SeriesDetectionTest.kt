/*
 * Checks how a stored row is classed as a series or a movie. An episode marker in the name, such
 * as S01E02 or 1x05, or the isSeries flag makes a VOD row a series. A plain VOD row counts as a
 * movie, and a live row never counts as a series, even when it has both the marker and the flag.
 */
package com.example.iptvplayer.data

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SeriesDetectionTest {
    /**
     * Builds a row whose stream URL and channel ID both come from the name, so only the name,
     * isVod and isSeries change between the cases below.
     */
    private fun row(name: String, isVod: Boolean, isSeries: Boolean = false, group: String = "MOVIES") =
        ChannelEntity(
            streamUrl = "http://x/$name", channelId = name, name = name, groupTitle = group, logoUrl = "",
            isVod = isVod, stateOrRegion = "", genreCategory = group, isSeries = isSeries
        )

    @Test
    fun episodeMarkersMakeVodRowsSeriesButNeverLiveRows() {
        assertTrue(row("Dark S01E02", isVod = true).isSeriesItem())
        assertTrue(row("Lost 1x05", isVod = true).isSeriesItem())
        assertTrue(row("Plain Title", isVod = true, isSeries = true).isSeriesItem())
        // With no marker and no flag, a VOD row is not a series, and the next line shows it counts
        // as a movie.
        assertFalse(row("Plain Title", isVod = true).isSeriesItem())
        assertTrue(row("Plain Title", isVod = true).isMovieItem())
        // The name has a marker and isSeries is true, yet the row still fails because it is live:
        // isVod gates both routes to a series.
        assertFalse(row("News S01E02", isVod = false, isSeries = true).isSeriesItem())
    }
}
