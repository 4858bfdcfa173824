/*
 * Picks a logo URL for a channel name. The choice is tried in a fixed order: a K/W call-sign
 * pattern first, then a fixed list of brand keywords, then the caller's fallback, and finally a
 * generic default. Matching is done on the uppercased name, so it ignores case.
 */
package com.example.iptvplayer.network

import java.util.Locale

/**
 * LogoMatchingEngine
 * Resolves high-resolution logo URLs for channels by name.
 */
object LogoMatchingEngine {
    private const val LOGO_BASE_URL = "https://githubusercontent.com"

    fun resolveHighResLogo(cleanName: String, fallbackUrl: String): String {
        val upperClean = cleanName.uppercase(Locale.ROOT)
        
        // USA affiliates callsigns pattern: K/W + 3 letters
        val usaAffiliatePattern = Regex("\\b([KW][A-Z]{3})\\b")
        // find returns the first match only, and the word boundaries need a standalone four-letter
        // word. For example, "ABC KABC 7" resolves to LOGO_BASE_URL/affiliates/kabc.png.
        val affiliateMatch = usaAffiliatePattern.find(upperClean)
        if (affiliateMatch != null) {
            val callsign = affiliateMatch.value.lowercase(Locale.ROOT)
            return "$LOGO_BASE_URL/affiliates/$callsign.png"
        }

        // Use high resolution channel artwork links for global brands
        return when {
            // The first keyword found wins, so "FOX ESPN" resolves to the ESPN logo because that
            // check comes earlier.
            upperClean.contains("HBO") -> "$LOGO_BASE_URL/premium/hbo.png"
            upperClean.contains("ESPN") -> "$LOGO_BASE_URL/sports/espn.png"
            upperClean.contains("DISCOVERY") -> "$LOGO_BASE_URL/entertainment/discovery.png"
            upperClean.contains("DISNEY") -> "$LOGO_BASE_URL/kids/disney.png"
            upperClean.contains("CNN") -> "$LOGO_BASE_URL/news/cnn.png"
            upperClean.contains("FOX") -> "$LOGO_BASE_URL/networks/fox.png"
            // The fallback is used only when nothing above matched. A blank fallback leads to the
            // generic default image.
            fallbackUrl.isNotBlank() -> fallbackUrl
            else -> "$LOGO_BASE_URL/default/generic_tv.png"
        }
    }
}
