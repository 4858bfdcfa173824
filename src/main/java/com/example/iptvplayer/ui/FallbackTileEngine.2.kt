package com.example.iptvplayer.ui

import com.example.iptvplayer.R
import java.util.Locale

// Maps a tile title to a local drawable resource by matching keywords in the lowercased title.
fun getLocalDrawableResForTile(title: String): Int? {
    // Locale.US keeps lowercasing the same on every device, so the ASCII keywords below still
    // match under a locale such as Turkish.
    val t = title.lowercase(Locale.US)
    // The first matching branch wins, so a narrower keyword must come before any broader one it
    // contains. A title that matches nothing, including an empty one, gives null.
    return when {
        t.contains("netflix") -> R.drawable.ic_netflix
        t.contains("hulu") -> R.drawable.ic_hulu
        t.contains("disney") -> R.drawable.ic_disney
        t.contains("prime") -> R.drawable.ic_prime_video
        t.contains("apple") || t.contains("tv+") -> R.drawable.ic_apple_tv
        t.contains("starz") -> R.drawable.ic_starz
        t.contains("showtime") -> R.drawable.ic_showtime
        t.contains("freevee") -> R.drawable.ic_freevee
        t.contains("sling") -> R.drawable.ic_sling
        t.contains("fubo") -> R.drawable.ic_fubo
        // This must come before the plain "youtube" check, which would otherwise turn "YouTube TV"
        // into the generic icon.
        t.contains("youtube tv") -> R.drawable.ic_youtube_tv
        t.contains("youtube") -> R.drawable.ic_youtube
        t.contains("directv") -> R.drawable.ic_directv
        t.contains("philo") -> R.drawable.ic_philo
        t.contains("britbox") -> R.drawable.ic_britbox
        t.contains("pluto") -> R.drawable.ic_pluto_tv
        t.contains("tubi") -> R.drawable.ic_tubi
        t.contains("xumo") -> R.drawable.ic_xumo
        t.contains("roku") -> R.drawable.ic_roku
        t.contains("plex") -> R.drawable.ic_plex
        t.contains("redbox") -> R.drawable.ic_redbox
        t.contains("pbs") -> R.drawable.ic_pbs
        // This must come before the ESPN branch, because "espn2 hd" also contains "espn".
        t.contains("espn2") -> R.drawable.ic_espn2
        t.contains("fs2") || t.contains("fox sports 2") -> R.drawable.ic_fs2
        t == "espn" || t.contains("espn") || t.contains("espn+") || t.contains("espn plus") || t.contains("espn hd") -> R.drawable.ic_espn
        t.contains("amc") -> R.drawable.ic_amc
        t == "fx" || t.contains("fx ") || t.contains("fx hd") || t.contains("fox fx") -> R.drawable.ic_fx
        t.contains("e!") || t.contains("e! entertainment") || t.contains("e entertainment") || t.contains("everything in entertainment") -> R.drawable.ic_e
        t.contains("big ten") || t.contains("btn") -> R.drawable.ic_big_ten
        // Checked before the generic "fox " match, which would otherwise catch it
        t.contains("fox news") -> R.drawable.ic_fox_news
        t == "fox" || t.contains("fox ") || t.contains("fox hd") -> R.drawable.ic_fox
        t.contains("a&e") || t.contains("a & e") || t == "ae" -> R.drawable.ic_ae
        t.contains("history") -> R.drawable.ic_history
        t.contains("discovery") -> R.drawable.ic_discovery
        t.contains("nat geo") || t.contains("national geographic") -> R.drawable.ic_natgeo
        t.contains("food") -> R.drawable.ic_food_network
        t.contains("charge") -> R.drawable.ic_charge
        t.contains("comedy central") -> R.drawable.ic_comedy_central
        t.contains("paramount") -> R.drawable.ic_paramount
        t.contains("cartoon network") || t.contains("cartoon") -> R.drawable.ic_cartoon_network
        t.contains("nickelodeon") || t.contains("nick") -> R.drawable.ic_nickelodeon
        // The exact match, trailing space or "abc_" prefix keeps a title like "abcd" from
        // matching. The same pattern is used for CBS and NBC.
        t == "abc" || t.contains("abc ") || t.startsWith("abc_") -> R.drawable.ic_abc
        t == "cbs" || t.contains("cbs ") || t.startsWith("cbs_") -> R.drawable.ic_cbs
        // Checked before the generic "nbc " match, which would otherwise catch them
        t.contains("msnbc") -> R.drawable.ic_msnbc
        t.contains("cnbc") -> R.drawable.ic_cnbc
        t == "nbc" || t.contains("nbc ") || t.startsWith("nbc_") -> R.drawable.ic_nbc
        t.contains("cnn") -> R.drawable.ic_cnn
        t.contains("bloomberg") -> R.drawable.ic_bloomberg
        t.contains("bbc") -> R.drawable.ic_bbc_news
        t.contains("nba") -> R.drawable.ic_nba
        t.contains("nhl") -> R.drawable.ic_nhl
        t.contains("golf") -> R.drawable.ic_golf
        t.contains("go network") -> R.drawable.ic_go_network
        else -> null
    }
}
