package com.example.iptvplayer.ui

import java.util.Locale

// Maps a service name or a movie title to a bundled logo or poster asset path.
fun getServiceLogoAsset(name: String): String {
    // A fixed locale keeps lowercasing the same on every device. Under a Turkish default, for
    // example, "I" would not become "i" and keys would stop matching.
    val n = name.lowercase(Locale.US)
    // The first matching branch wins and keys match anywhere in the name, so a longer or more
    // specific key must come before any shorter key it contains. An empty or unmatched name falls
    // through to "".
    return when {
        n.contains("pornhub") -> "adult/pornhub.png"
        n.contains("xvideos") -> "adult/xvideos.png"
        n.contains("xhamster") -> "adult/xhamster.png"
        n.contains("youporn") -> "adult/youporn.png"
        n.contains("brazzers") -> "adult/brazzers.png"
        n.contains("onlyfans") || n.contains("fansonly") -> "adult/onlyfans.png"
        n.contains("chaturbate") -> "adult/chaturbate.png"
        n.contains("stripchat") -> "adult/stripchat.png"
        n.contains("cam4") -> "adult/cam4.png"
        n.contains("livejasmin") -> "adult/livejasmin.png"
        n.contains("penthouse") -> "adult/penthouse.png"
        n.contains("playboy") -> "adult/playboy.png"
        n.contains("hustler") -> "adult/hustler.png"
        n.contains("bangbros") -> "adult/bangbros.png"
        n.contains("naughty") -> "adult/naughtyamerica.png"
        // "ht" is compared exactly, unlike the substring keys around it.
        n.contains("heavy") || n.contains("hentai") || n == "ht" -> "adult/heavyr.png"
        n.contains("dude") || n.contains("porndude") -> "adult/porndude.png"
        n.contains("freeporn") -> "adult/freeporn.png"
        n.contains("barbershop") -> "adult/barbershopporn.png"
        n.contains("tube8") -> "adult/tube8.png"
        n.contains("pluto") -> "pluto_tv.svg"
        n.contains("tubi") -> "tubi.svg"
        n.contains("xumo") -> "xumo_play.svg"
        n.contains("roku") -> "roku_channel.svg"
        n.contains("plex") -> "plex.svg"
        n.contains("freevee") -> "freevee.svg"
        n.contains("crackle") -> "crackle.svg"
        n.contains("redbox") -> "redbox_free.svg"
        n.contains("local now") -> "local_now.svg"
        n.contains("haystack") -> "haystack_news.svg"
        // Variants share one brand key, so "Sling Freestream" gives sling_freestream.svg and any
        // other "sling" name gives sling_tv.svg.
        n.contains("sling") -> if (n.contains("freestream")) "sling_freestream.svg" else "sling_tv.svg"
        n.contains("youtube") -> if (n.contains("tv")) "youtube_tv.svg" else "youtube.svg"
        n.contains("netflix") -> "netflix.svg"
        n.contains("disney") -> "disney_plus.svg"
        n.contains("prime") -> "prime_video.svg"
        n.contains("hulu") -> if (n.contains("live")) "hulu_live_tv.svg" else "hulu.svg"
        n.contains("apple") -> "apple_tv_plus.svg"
        // "hbo max" and "max" both resolve here, and so does any earlier-unmatched name that
        // contains "max".
        n.contains("max") || n.contains("hbo") -> "max.svg"
        n.contains("paramount") -> "paramount_plus.svg"
        n.contains("peacock") -> "peacock.svg"
        n.contains("espn") -> "espn_plus.svg"
        n.contains("starz") -> "starz.svg"
        n.contains("showtime") -> "showtime.svg"
        n.contains("mgm") -> "mgm_plus.svg"
        n.contains("discovery") -> "discovery_plus.svg"
        n.contains("amc") -> "amc_plus.svg"
        n.contains("fubo") -> "fubo.svg"
        n.contains("directv") -> "directv_stream.svg"
        n.contains("philo") -> "philo.svg"
        n.contains("crunchyroll") -> "crunchyroll.svg"
        n.contains("bet") -> "bet_plus.svg"
        n.contains("shudder") -> "shudder.svg"
        n.contains("britbox") -> "britbox.svg"
        n.contains("pbs") -> if (n.contains("kids")) "pbs_kids.svg" else "pbs.svg"
        n.contains("samsung") -> "samsung_tv_plus.svg"
        // The two-letter key matches inside many words, so every service that must not map here
        // has to appear above it.
        n.contains("lg") -> "lg_channels.svg"
        n.contains("vizio") -> "vizio_watchfree.svg"
        n.contains("weather") -> "weather_channel.svg"
        n.contains("filmrise") -> "filmrise.svg"
        n.contains("popcornflix") -> "popcornflix.svg"
        n.contains("stirr") -> "stirr.svg"
        n.contains("vix") -> "vix_premium.svg"
        n.contains("distro") -> "distrotv.svg"
        n.contains("fawesome") -> "fawesome.svg"
        n.contains("newson") -> "newson.svg"
        n.contains("nba") -> "nba_league_pass.svg"
        n.contains("nfl") -> "nfl_plus.svg"
        n.contains("mlb") -> "mlb_tv.svg"
        else -> ""
    }
}

fun getMovieAssetPosterUrl(title: String): String {
    // Locale.ROOT lowercases without regional rules, the same as Locale.US does for these ASCII
    // keys.
    val n = title.lowercase(Locale.ROOT)
    val fileName = when {
        n.contains("dark knight") -> "dark_knight.jpg"
        // This sequel check must stay above the plain "gladiator" branch. "Gladiator II"
        // lowercases to "gladiator ii" and gives gladiator_2.jpg.
        n.contains("gladiator") && (n.contains("2") || n.contains("ii")) -> "gladiator_2.jpg"
        n.contains("gladiator") -> "gladiator.jpg"
        n.contains("planet") && n.contains("apes") -> "planet_of_apes.jpg"
        n.contains("godzilla") -> "godzilla_kong.jpg"
        n.contains("civil war") -> "civil_war.jpg"
        n.contains("furiosa") -> "furiosa.jpg"
        n.contains("deadpool") -> "deadpool_wolverine.jpg"
        // The "romulus" check sits before the plain "alien" branch for the same first-match
        // reason.
        n.contains("alien") && n.contains("romulus") -> "alien_romulus.jpg"
        n.contains("alien") -> "alien.jpg"
        n.contains("dune") -> "dune_2.jpg"
        n.contains("oppenheimer") -> "oppenheimer.jpg"
        // Both spider checks require a second word, so a title with only "spider" falls through to
        // later branches.
        n.contains("spider") && n.contains("verse") -> "spiderman_spiderverse.jpg"
        n.contains("spider") && n.contains("way home") -> "spiderman_no_way_home.jpg"
        n.contains("batman") -> "the_batman.jpg"
        n.contains("top gun") || n.contains("maverick") -> "top_gun_maverick.jpg"
        n.contains("avatar") -> "avatar_way_of_water.jpg"
        n.contains("interstellar") -> "interstellar.jpg"
        n.contains("inception") -> "inception.jpg"
        n.contains("beetlejuice") -> "beetlejuice_beetlejuice.jpg"
        n.contains("twister") -> "twisters.jpg"
        n.contains("wicked") -> "wicked.jpg"
        n.contains("moana") -> "moana_2.jpg"
        n.contains("inside out") -> "inside_out_2.jpg"
        n.contains("despicable") -> "despicable_me_4.jpg"
        n.contains("kung fu") || n.contains("panda") -> "kung_fu_panda_4.jpg"
        n.contains("mario") -> "super_mario_bros.jpg"
        n.contains("barbie") -> "barbie.jpg"
        n.contains("john wick") -> "john_wick_4.jpg"
        n.contains("mission") || n.contains("impossible") -> "mission_impossible_7.jpg"
        n.contains("guardians") -> "guardians_vol_3.jpg"
        n.contains("avengers") || n.contains("endgame") -> "avengers_endgame.jpg"
        n.contains("matrix") -> "the_matrix.jpg"
        n.contains("pulp fiction") -> "pulp_fiction.jpg"
        n.contains("fight club") -> "fight_club.jpg"
        n.contains("shawshank") -> "shawshank.jpg"
        n.contains("forrest") || n.contains("gump") -> "forrest_gump.jpg"
        n.contains("goodfellas") -> "goodfellas.jpg"
        n.contains("godfather") -> "godfather.jpg"
        n.contains("jurassic") -> "jurassic_park.jpg"
        n.contains("titanic") -> "titanic.jpg"
        n.contains("star wars") || n.contains("empire") -> "star_wars_v.jpg"
        n.contains("blade runner") -> "blade_runner_2049.jpg"
        n.contains("terminator") -> "terminator.jpg"
        n.contains("back to the future") -> "back_to_future.jpg"
        n.contains("prestige") -> "prestige.jpg"
        n.contains("whiplash") -> "whiplash.jpg"
        n.contains("la la land") -> "la_la_land.jpg"
        else -> ""
    }
    return if (fileName.isNotBlank()) "file:///android_asset/posters/$fileName" else ""
}
