package com.example.iptvplayer.ui

import androidx.compose.ui.graphics.Color
import java.util.Locale

// Brand colour lookups for tiles and service names.

fun getBrandTileBackgroundColor(title: String, category: TileCategory, isGraniteTheme: Boolean): Color {
    // Lowercasing with a fixed locale keeps matching the same on every device; a locale such as
    // Turkish would otherwise change how "I" lowercases.
    val t = title.lowercase(Locale.US)
    // Used when no brand matches; the category does not affect the result.
    val fallback = if (isGraniteTheme) Color(0xDD14161E) else Color(0xDD090E17)

    // First matching branch wins and checks are substrings, so order matters: "cnbc" and "msnbc"
    // must stay above "nbc", or they take the NBC red. An empty title matches nothing and gets the
    // fallback.
    return when {
        t.contains("nba") -> Color.White
        t.contains("fs2") || t.contains("fox sports 2") || t.contains("fs1") || t.contains("fox sports") -> Color.White
        t == "fox" || t.contains("fox ") || t.contains("fox news") || t.contains("fox hd") -> Color.White
        t.contains("youtube") -> Color.White
        // "entertainment" alone matches, so any title containing that word turns white.
        t.contains("e!") || t.contains("e! entertainment") || t.contains("entertainment") || t == "e" -> Color.White

        t.contains("nhl") -> Color.Black
        t.contains("amc") -> Color.Black
        t.contains("freevee") -> Color.Black
        t.contains("starz") -> Color.Black
        t.contains("showtime") -> Color.Black
        t == "fx" || t.contains("fx ") || t.contains("fx hd") || t.contains("fox fx") -> Color.Black
        t.contains("nickelodeon") || t.contains("nick") -> Color.Black
        t.contains("cnbc") -> Color.Black
        // Alpha 0xD9 is 217/255, about 85% opaque, so the tile background shows through slightly.
        t.contains("espn") -> Color(0xD92E1418)
        t.contains("msnbc") -> Color(0xD91F2328)
        t.contains("bbc") -> Color(0xFFBB1919)
        t.contains("nbc") -> Color(0xFFCC1122)
        t.contains("redbox") -> Color(0xFFDB2132)
        t.contains("pbs") -> Color(0xFF2738C4)
        t.contains("xumo") -> Color(0xFF007FFF)
        // These brands keep the theme fallback colour.
        t.contains("britbox") || t.contains("roku") || t.contains("a&e") || t.contains("a & e") || t == "ae" ||
            t.contains("food") || t.contains("cbs") || t.contains("tubi") || t.contains("hbo") || t.contains("max") ||
            t.contains("paramount") || t.contains("directv") || t.contains("disney") || t.contains("prime") ||
            t.contains("amazon") || t.contains("apple") || t.contains("tv+") || t.contains("sling") ||
            t.contains("fubo") || t.contains("peacock") || t.contains("hulu") -> fallback
        t.contains("pluto") -> Color(0xFF141414)
        t.contains("plex") -> Color(0xFF1F1A12)
        t.contains("golf") -> Color(0xFF062E03)
        t.contains("go network") -> Color(0xFF091F38)
        else -> fallback
    }
}

/**
 * Also first-match substring lookup: "fox news" must stay above "fox", and "nbc" would catch
 * "cnbc" and "msnbc" unless they are given branches above it. Unmatched or empty titles get cyan
 * 0xFF00E5FF, the same as "disney" and "abc".
 */
fun getServiceBrandColor(title: String): Color {
    val lower = title.lowercase(Locale.US)
    return when {
        lower.contains("netflix") -> Color(0xFFE50914)
        lower.contains("hulu") -> Color(0xFF1CE783)
        lower.contains("disney") -> Color(0xFF00E5FF)
        lower.contains("prime") || lower.contains("amazon") -> Color(0xFF00A8E8)
        lower.contains("apple") || lower.contains("tv+") -> Color(0xFFE2E8F0)
        lower.contains("sling") -> Color(0xFF00A8E8)
        lower.contains("fubo") -> Color(0xFFFF4500)
        lower.contains("youtube") -> Color(0xFFFF0000)
        lower.contains("directv") -> Color(0xFF005599)
        lower.contains("philo") -> Color(0xFF00C853)
        lower.contains("britbox") -> Color(0xFFCC0000)
        lower.contains("pluto") -> Color(0xFFFFD700)
        lower.contains("tubi") -> Color(0xFFFF5500)
        lower.contains("xumo") -> Color(0xFF007FFF)
        lower.contains("roku") -> Color(0xFF9333EA)
        lower.contains("plex") -> Color(0xFFE5A000)
        lower.contains("espn") -> Color(0xFFE50914)
        lower.contains("hbo") || lower.contains("max") -> Color(0xFF8B5CF6)
        lower.contains("paramount") -> Color(0xFF0066CC)
        lower.contains("peacock") -> Color(0xFF00A3FF)
        lower.contains("cnn") -> Color(0xFFCC0000)
        lower.contains("fox news") -> Color(0xFFCC0000)
        lower.contains("fox") -> Color(0xFF005599)
        lower.contains("abc") -> Color(0xFF00E5FF)
        lower.contains("nbc") -> Color(0xFFFFB800)
        lower.contains("cbs") -> Color(0xFF005599)
        lower.contains("nba") -> Color(0xFFFF8C00)
        lower.contains("nfl") -> Color(0xFF005599)
        lower.contains("mlb") -> Color(0xFF005599)
        lower.contains("nhl") -> Color(0xFF005599)
        lower.contains("weather") -> Color(0xFF00A3FF)
        lower.contains("food") -> Color(0xFFFF8C00)
        lower.contains("hgtv") -> Color(0xFF008080)
        lower.contains("history") -> Color(0xFF8B5CF6)
        lower.contains("discovery") -> Color(0xFF00A8E8)
        lower.contains("nat geo") || lower.contains("national geographic") -> Color(0xFFFFD700)
        lower.contains("pornhub") -> Color(0xFFFF9900)
        lower.contains("xvideos") -> Color(0xFFE50914)
        lower.contains("xhamster") -> Color(0xFFFFCC00)
        lower.contains("brazzers") -> Color(0xFFFFCC00)
        lower.contains("onlyfans") -> Color(0xFF00AFF0)
        lower.contains("stripchat") -> Color(0xFFD6285A)
        lower.contains("playboy") -> Color(0xFFE2E8F0)
        else -> Color(0xFF00E5FF)
    }
}

/**
 * Always returns the same colour as getServiceBrandColor for the same name.
 */
fun getServiceColor(name: String): Color {
    return getServiceBrandColor(name)
}
