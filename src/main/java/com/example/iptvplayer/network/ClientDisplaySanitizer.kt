package com.example.iptvplayer.network

object ClientDisplaySanitizer {

    // Prefix tags to completely strip out from titles/categories
    private val PREFIX_TAGS_REGEX = Regex("^(?i)(D\\.?GO\\s*:?|DGO\\s*:?|DIRECTV\\s*GO\\s*:?|A\\+|US\\|\\||USA\\|\\||CA\\|\\||UK\\|\\||EN\\|\\||SUB\\|\\||VIP\\|\\||3D\\|\\||US\\s*\\||UK\\s*\\||CA\\s*\\||FR\\s*\\||ES\\s*\\||DE\\s*\\||USA?\\s*:)\\s*")
    
    // Bracketed or parenthesized segments, dropped or kept depending on their content
    private val BRACKETED_TAGS_REGEX = Regex("\\[.*?\\]|\\(.*?\\)")

    // Clutter symbols to clean up: # - _ | .
    private val CLUTTER_SYMBOLS_LEADING = Regex("^[#\\-_|\\.\\s]+")
    /**
     * Only # and _ become spaces; inner dashes, bars and dots are kept, so "Spider-Man" survives.
     */
    private val CLUTTER_SYMBOLS_INNER = Regex("[#_]+")

    // Format tags to strip for a clean look 4K, 1080p, 720p, HD, FHD, HEVC, x264, x265, RAW
    private val FORMAT_TAGS_REGEX = Regex("(?i)\\b(4K|1080p|720p|HD|FHD|UHD|RAW|HEVC|x264|x265|60fps|3D|SD)\\b")

    /**
     * Strips prefixes, formats, brackets, and clutter symbols from channel/movie names and group categories.
     */
    fun sanitizeForDisplay(input: String?): String {
        // Null and blank input return "" here and never reach the fallback below.
        if (input.isNullOrBlank()) return ""
        
        // The input is trimmed first because the prefix pattern is anchored at the start and
        // applied once, so only one leading prefix is removed.
        var cleaned = input.trim()

        // Remove prefixes (e.g., D.GO:, DGO:, DIRECTV GO:, DirecTV, A+, US|, UK|, EN|, US:)
        cleaned = PREFIX_TAGS_REGEX.replace(cleaned, "")

        // Remove bracketed/parenthesis tags holding format or VIP markers, keep all other bracketed text
        cleaned = BRACKETED_TAGS_REGEX.replace(cleaned) { matchResult ->
            val content = matchResult.value.uppercase()
            // Matching is on the uppercased text and by substring, so "(1080p)" is dropped and so
            // is "[VIPER]", which contains "VIP". Brackets go before format tags so "[HD]" vanishes
            // whole instead of leaving "[]".
            if (content.contains("4K") || content.contains("HD") || content.contains("FHD") || content.contains("UHD") || content.contains("1080P") || content.contains("720P") || content.contains("HEVC") || content.contains("RAW") || content.contains("VIP")) {
                ""
            } else {
                // Other segments stay verbatim, brackets included, e.g. "(2019)".
                matchResult.value
            }
        }

        // Remove standalone format tags
        cleaned = FORMAT_TAGS_REGEX.replace(cleaned, "")

        // Remove leading clutter symbols (e.g. # - _ | .)
        cleaned = CLUTTER_SYMBOLS_LEADING.replace(cleaned, "")

        // Replace inner clutter symbols with spaces
        cleaned = CLUTTER_SYMBOLS_INNER.replace(cleaned, " ")

        // Strip trailing and leading dashes/bars/colons
        cleaned = cleaned.replace(Regex("\\s*[-|:]+\\s*$"), "")
        // Colons are not in the leading-clutter set, so a title left as ": News" is only cleaned
        // here.
        cleaned = cleaned.replace(Regex("^\\s*[-|:]+\\s*"), "")

        // Collapse redundant whitespace
        cleaned = cleaned.replace(Regex("\\s+"), " ").trim()

        // Ensure we don't return blank strings if original contained text
        if (cleaned.isBlank()) {
            // When every token was a tag, e.g. "HD" or "[4K]", the trimmed raw input is shown
            // rather than an empty string.
            cleaned = input.trim()
        }

        return cleaned
    }

    /**
     * Strips and normalizes sanitized strings for use as map keys or search keys (lowercase, alphanumeric only).
     */
    fun normalizeForMatching(input: String?): String {
        if (input.isNullOrBlank()) return ""
        // Brackets and clutter are not handled here. Everything outside a-z0-9 is dropped, so "US|
        // Fox News HD" gives "foxnews", and a name with no ASCII letters or digits gives "", which
        // can collide with other such names.
        return input.lowercase()
            .replace(PREFIX_TAGS_REGEX, "")
            .replace(FORMAT_TAGS_REGEX, "")
            .replace(Regex("[^a-z0-9]"), "")
            .trim()
    }

    /**
     * Checks a title against a fixed blacklist of keywords.
     */
    fun isTitleBlacklisted(input: String?): Boolean {
        if (input.isNullOrBlank()) return false
        val lower = input.lowercase()
        // && binds tighter than ||, so "123" only counts together with "confidential". The
        // checks are case-insensitive because the input is lowercased first.
        return lower.contains("octopussy") ||
                lower.contains("123") && lower.contains("confidential") ||
                lower.contains("la confidential") ||
                lower.contains("l.a. confidential") ||
                lower.contains("007 octopussy")
    }

    /**
     * Public helper to sanitize a channel name.
     */
    fun cleanChannelTitle(input: String?): String {
        // Gives the same result as sanitizeForDisplay.
        return sanitizeForDisplay(input)
    }

    /**
     * Display masks credential or URL.
     */
    fun maskCredential(input: String?): String = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022"
    
    /**
     * Returns the same fixed text for any input, including null.
     */
    fun maskUrl(url: String?): String = "https://media-gateway.example:8443/auth"

    /**
     * Formats a channel card display.
     */
    fun formatChannelDisplay(index: Int, rawTitle: String): String {
        val cleanTitle = sanitizeForDisplay(rawTitle)
        // Channel numbers start at 101, so index 0 shows as "CH 101 • Title".
        val number = 101 + index
        return "CH $number \u2022 $cleanTitle"
    }

    /**
     * Formats a Video on Demand display.
     */
    fun formatVodDisplay(index: Int, rawTitle: String): String {
        val cleanTitle = sanitizeForDisplay(rawTitle)
        // VOD numbers start at 4001, so index 2 shows as "VOD 4003 • Title".
        val number = 4001 + index
        return "VOD $number \u2022 $cleanTitle"
    }

    /**
     * Cleans up category names. Maps blank or "General" groups to "General Stream Pack".
     */
    fun extractCleanGroup(rawGroup: String?, title: String): String {
        // "General" is compared before trimming, so " General " takes the trim path and comes back
        // as "General".
        if (rawGroup.isNullOrBlank() || rawGroup.equals("General", ignoreCase = true)) {
            return "General Stream Pack"
        }
        return rawGroup.trim()
    }

    /**
     * Hide explicit provider dummy entries.
     */
    fun isFillerChannel(title: String): Boolean {
        val low = title.lowercase()
        // The match is a case-insensitive substring, so any title containing these phrases is
        // treated as filler.
        return low.contains("test channel") || low.contains("offline stream")
    }

    /**
     * Detects whether a channel, movie, or series contains adult themes. Titles on the allow-list and
     * entries in family-friendly groups are never flagged.
     */
    fun isAdultContent(name: String, groupTitle: String = ""): Boolean {
        // The checks run in a fixed order, so the first match decides. A title on the allow-list
        // is never flagged, even in an adult group. A safe group overrides adult title keywords.
        // With the default empty group, only the title keywords can flag.
        val normalized = name.uppercase().trim()
        val groupUpper = groupTitle.uppercase().trim()

        // Allow known safe titles, studios and brands (allow-list)
        val knownAllowed = normalized.contains("XANDER") ||
                                   normalized.contains("VIN DIESEL") ||
                                   normalized.contains("ICE CUBE") ||
                                   normalized.contains("STATE OF THE UNION") ||
                                   normalized.contains("RETURN OF XANDER") ||
                                   normalized.contains("REACTIVATED") ||
                                   normalized.contains("XXX (2002)") ||
                                   normalized.contains("XXX (2005)") ||
                                   normalized.contains("XXX (2017)") ||
                                   normalized.contains("XXX THE MOVIE") ||
                                   normalized.contains("XXX 2") ||
                                   normalized.contains("XXX 3") ||
                                   normalized == "XXX" ||
                                   normalized.startsWith("XXX:") ||
                                   normalized.startsWith("XXX -") ||
                                   normalized.contains("MICKEY") ||
                                   normalized.contains("DISNEY") ||
                                   normalized.contains("PIXAR") ||
                                   normalized.contains("NICKELODEON") ||
                                   normalized.contains("CARTOON") ||
                                   normalized.contains("DREAMWORKS") ||
                                   normalized.contains("LOONEY") ||
                                   normalized.contains("SESAME") ||
                                   normalized.contains("NICK JR") ||
                                   // Allow words containing "PLAY"
                                   normalized.contains("SENIOR PLAY") ||
                                   normalized.contains("STAGE PLAY") ||
                                   normalized.contains("RADIO PLAY") ||
                                   normalized.contains("CHILD'S PLAY") ||
                                   normalized.contains("FAIR PLAY") ||
                                   normalized.contains("COSPLAY") ||
                                   normalized.contains("REPLAY") ||
                                   normalized.contains("SCREENPLAY") ||
                                   normalized.contains("GAMEPLAY") ||
                                   normalized.contains("COLDPLAY") ||
                                   normalized.contains("AMAZON") ||
                                   normalized.contains("PRIME VIDEO") ||
                                   normalized.contains("AMAZON ORIGINAL") ||
                                   normalized.contains("MARVEL") ||
                                   normalized.contains("UNIVERSAL") ||
                                   normalized.contains("WARNER BROS") ||
                                   normalized.contains("PARAMOUNT") ||
                                   normalized.contains("SONY PICTURES") ||
                                   normalized.contains("COLUMBIA PICTURES") ||
                                   normalized.contains("LIONSGATE") ||
                                   normalized.contains("HBO ORIGINAL")

        if (knownAllowed) {
            return false
        }

        // Allow Safe & Family-Friendly Categories (Group-based)
        val isGroupSafe = groupUpper.contains("KIDS") ||
                         groupUpper.contains("FAMILY") ||
                         groupUpper.contains("ANIMATION") ||
                         groupUpper.contains("DOCUMENTARY") ||
                         groupUpper.contains("NEWS") ||
                         groupUpper.contains("SPORTS") ||
                         groupUpper.contains("CHILDREN")

        // For example, a group named "Kids XXX" returns false here before the adult-group check
        // sees "XXX".
        if (isGroupSafe) {
            return false
        }

        // Detect Adult Categories (Group-based heuristics)
        val isGroupAdult = groupUpper.contains("ADULT") ||
                         groupUpper.contains("PORN") ||
                         groupUpper.contains("18+") ||
                         groupUpper.contains("XXX") ||
                         groupUpper.contains("EROTIC") ||
                         groupUpper.contains("FOR ADULT") ||
                         groupUpper.contains("VIP ADULT") ||
                         groupUpper.contains("RED LIGHT") ||
                         groupUpper.contains("REDLIGHT") ||
                         groupUpper.contains("HENTAI") ||
                         groupUpper.contains("BRAZZERS") ||
                         groupUpper.contains("PLAYBOY") ||
                         groupUpper.contains("HUSTLER") ||
                         groupUpper.contains("PENTHOUSE") ||
                         groupUpper.contains("VIXEN") ||
                         groupUpper.contains("NAUGHTY") ||
                         groupUpper.contains("BANGBROS") ||
                         groupUpper.contains("EVIL ANGEL") ||
                         groupUpper.contains("BLACKED") ||
                         groupUpper.contains("TUSHY") ||
                         groupUpper.contains("SWEET SINNER") ||
                         groupUpper.contains("PRIVATE") ||
                         groupUpper.contains("DORCEL")

        // Detect Adult Channel/Movie Titles (Title-based keywords)
        val isTitleAdult = normalized.contains("18+") ||
                           normalized.contains("PORN") ||
                           normalized.contains("BRAZZERS") ||
                           normalized.contains("PLAYBOY TV") ||
                           normalized.contains("HUSTLER TV") ||
                           normalized.contains("PENTHOUSE TV") ||
                           normalized.contains("VIXEN") ||
                           normalized.contains("EROTICA") ||
                           normalized.contains("HENTAI") ||
                           normalized.contains("STRIPCHAT") ||
                           normalized.contains("CHATURBATE") ||
                           normalized.contains("ONLYFANS") ||
                           normalized.contains("ADULT TIME") ||
                           normalized.contains("REDLIGHT") ||
                           normalized.contains("RED LIGHT") ||
                           normalized.contains("DORCEL") ||
                           normalized.contains("SWEET SINNER") ||
                           normalized.contains("NAUGHTY AMERICA") ||
                           normalized.contains("BANGBROS") ||
                           normalized.contains("HARDCORE") ||
                           normalized.contains("BABES")

        // Either signal alone is enough: an adult group flags every title in it that is not on the
        // allow-list.
        return isGroupAdult || isTitleAdult
    }

    /**
     * Cleans channel or VOD titles for display.
     */
    fun cleanTitle(input: String?): String {
        return sanitizeForDisplay(input)
    }
}
