/*
 * Pins down the display helpers through fixed inputs and exact expected strings and flags. The
 * first test covers name cleanup, the lower-cased matching key, numbered channel and VOD labels,
 * and group labels. The second covers adult and filler detection, where the group can either flag
 * a title or excuse it. The third covers the order in which LogoMatchingEngine picks a logo. No
 * state is shared, so the tests run in any order.
 */
package com.example.iptvplayer.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

// The rules that every list, ribbon and the ingest show names and logos by.
class DisplayRulesTest {
    @Test
    fun namesLoseTheirProviderPrefixFormatTagsAndClutterButKeepOtherBrackets() {
        assertEquals("ESPN", ClientDisplaySanitizer.sanitizeForDisplay("US| ESPN HD (1080p)"))
        assertEquals("Spider-Man (2019)", ClientDisplaySanitizer.sanitizeForDisplay("#_Spider-Man (2019) [VIP]"))
        // A title that is only a bracket tag is trimmed and kept, not cleaned down to an empty
        // string.
        assertEquals("[4K]", ClientDisplaySanitizer.sanitizeForDisplay(" [4K] "))
        // The matching key drops the prefix, the quality tag, the spaces and the case, so "Fox
        // News" and "foxnews" end up as the same key.
        assertEquals("foxnews", ClientDisplaySanitizer.normalizeForMatching("US| Fox News HD"))
        // Channel labels count from 101 at index 0, and VOD labels count from 4001, so VOD index 2
        // gives 4003. The quality tag is also stripped from the channel name.
        assertEquals("CH 101 • CNN" to "VOD 4003 • Up", ClientDisplaySanitizer.formatChannelDisplay(0, "CNN FHD") to ClientDisplaySanitizer.formatVodDisplay(2, "Up"))
        // A bare generic group name is replaced by a fixed label, while any other group is only
        // trimmed.
        assertEquals("General Stream Pack" to "Sports", ClientDisplaySanitizer.extractCleanGroup("general", "x") to ClientDisplaySanitizer.extractCleanGroup(" Sports ", "x"))
    }

    @Test
    fun adultContentIsFlaggedByGroupOrTitleUnlessAllowedOrInASafeGroup() {
        assertTrue(ClientDisplaySanitizer.isAdultContent("Night Show", "XXX Adults"))
        assertTrue(ClientDisplaySanitizer.isAdultContent("Playboy TV"))
        // A film title with a year that merely contains the marker passes inside an adult group.
        // The next case, whose title leads with the marker, is flagged in the same group.
        assertFalse(ClientDisplaySanitizer.isAdultContent("xXx (2002)", "Adult"))
        assertTrue(ClientDisplaySanitizer.isAdultContent("XXX Hot Nights", "Adult"))
        // A kids group excuses a title that would be flagged on its own.
        assertFalse(ClientDisplaySanitizer.isAdultContent("Playboy TV", "Kids XXX"))
        assertTrue(ClientDisplaySanitizer.isFillerChannel("US: Test Channel 4"))
    }

    @Test
    fun logosGoByCallsignThenBrandThenTheGivenUrl() {
        // A callsign in the name wins over the brand that follows it. With no match, the given URL
        // is returned, and only an empty URL falls back to the generic image.
        assertEquals("https://githubusercontent.com/affiliates/wsvn.png", LogoMatchingEngine.resolveHighResLogo("WSVN Fox 7", "http://logo"))
        assertEquals("https://githubusercontent.com/sports/espn.png", LogoMatchingEngine.resolveHighResLogo("ESPN 2", "http://logo"))
        assertEquals("http://logo", LogoMatchingEngine.resolveHighResLogo("Arte", "http://logo"))
        assertEquals("https://githubusercontent.com/default/generic_tv.png", LogoMatchingEngine.resolveHighResLogo("Arte", ""))
    }
}
