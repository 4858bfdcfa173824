/*
 * Plain JUnit with no Android runner: each lookup is a pure function of a name, called directly
 * and compared with a resource id, a Color or an asset string.
 */
package com.example.iptvplayer.ui

import androidx.compose.ui.graphics.Color
import com.example.iptvplayer.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** The tile engine's lookups: the first matching branch wins, unknown names fall back. */
class TileMatchingTest {
    @Test
    fun localDrawableTakesTheNarrowerKeywordFirst() {
        // A name holding both a short and a longer keyword must reach the longer keyword's
        // drawable, so the longer branch has to come first.
        assertEquals(R.drawable.ic_youtube_tv, getLocalDrawableResForTile("YouTube TV"))
        assertEquals(R.drawable.ic_youtube, getLocalDrawableResForTile("YouTube"))
        // Extra words around the keyword still match.
        assertEquals(R.drawable.ic_espn2, getLocalDrawableResForTile("ESPN2 HD"))
        assertEquals(R.drawable.ic_fox_news, getLocalDrawableResForTile("Fox News"))
        // A name without the news keyword falls through to the broader drawable.
        assertEquals(R.drawable.ic_fox, getLocalDrawableResForTile("FOX HD"))
        // An unknown name gets null, not a default drawable.
        assertEquals(null, getLocalDrawableResForTile("Unknown Channel"))
    }

    @Test
    fun serviceColourLogoAndPosterFollowTheFirstMatch() {
        assertEquals(Color(0xFFCC0000), getServiceBrandColor("Fox News"))
        // The colour lookups stop at the first matching word of the name.
        assertEquals(Color(0xFF005599), getServiceColor("Fox Sports"))
        // An unknown name gets the default brand colour.
        assertEquals(Color(0xFF00E5FF), getServiceBrandColor("Unknown"))
        assertEquals("sling_freestream.svg", getServiceLogoAsset("Sling Freestream"))
        assertEquals("hulu_live_tv.svg", getServiceLogoAsset("Hulu Live"))
        // Unknown names get an empty string from both asset lookups.
        assertEquals("", getServiceLogoAsset("Unknown"))
        // The sequel title contains the shorter title, so its own branch must be tested first to
        // get its own poster.
        assertEquals("file:///android_asset/posters/gladiator_2.jpg", getMovieAssetPosterUrl("Gladiator II"))
        assertEquals("file:///android_asset/posters/gladiator.jpg", getMovieAssetPosterUrl("Gladiator"))
        assertEquals("", getMovieAssetPosterUrl("Unknown Film"))
    }
}
