/*
 * Builds the channel catalogue from a playlist URL and streams progress as IngestionStatus values.
 * The main flow first fetches the URL as given and decides by the body's first character whether
 * to parse a JSON array or M3U text. If that yields nothing and the URL carries username and
 * password, it queries the live, VOD and series player_api.php actions in turn. If every source is
 * empty, built-in sample entries are used instead. The list is then written to the DAO in chunks,
 * and an optional metadata prefetch runs last.
 */
package com.example.iptvplayer.network

import android.content.Context
import android.util.Log
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.data.isSeriesTextMatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.Request
import org.json.JSONArray

/**
 * Holds the attribute regexes once, so each M3U entry reuses them instead of compiling new ones
 * per line.
 */
class RealStreamParser {
    /**
     * Each pattern captures the text between the quotes. An attribute written as group-title=""
     * therefore yields an empty string, not the "General" fallback used when the attribute is
     * missing.
     */
    private val regexGroup = Regex("group-title=\"([^\"]*)\"")
    private val regexLogo = Regex("tvg-logo=\"([^\"]*)\"")
    private val regexId = Regex("tvg-id=\"([^\"]*)\"")
    private val regexTvgName = Regex("tvg-name=\"([^\"]*)\"")

    /**
     * The flow emits in a fixed order: 0.02, then 0.15/0.35/0.55 only when the API fallback runs,
     * then 0.60 to 0.72 while committing, then either 1.00 or the prefetch engine's statuses.
     * Nothing happens until the flow is collected. flowOn(Dispatchers.IO) moves the blocking
     * OkHttp and DAO calls off the collector's thread.
     */
    fun parseAndCompilePlaylist(playlistUrl: String, channelDao: ChannelDao, context: Context? = null): Flow<IngestionStatus> = flow {
        val parsedChannels = mutableListOf<ChannelEntity>()

        emit(IngestionStatus(0.02f, "Initializing Stream Pipelines... 2%"))

        // Blank or non-http input skips all network work and falls straight through to the
        // baseline entries.
        if (playlistUrl.isNotBlank() && playlistUrl.startsWith("http")) {
            var dynamicUrl = playlistUrl
            if (dynamicUrl.contains("username=") && !dynamicUrl.contains("action=") && !dynamicUrl.contains("type=")) {
                dynamicUrl += "&type=m3u_plus&output=ts"
            }
            // Every log line passes the URL through redactCredentials, so the password query value
            // is masked before logging.
            Log.i("STREAM_INGEST", "Initiating real network stream ingest from URL: ${redactCredentials(dynamicUrl)}")

            try {
                val request = Request.Builder()
                    .url(dynamicUrl)
                    .header("User-Agent", "IPTVSmartersPro/3.1.5 (Linux;Android 11) VLC/3.0.12")
                    .header("Accept", "*/*")
                    .build()

                // execute() blocks until the response arrives. use closes the response even when
                // parsing throws.
                StreamNetworkClient.client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val responseBody = response.body?.string()
                        if (responseBody != null) {
                            // A body starting with "[" after trimming is taken as a JSON array;
                            // any other non-blank body is read as M3U. A blank body adds nothing,
                            // which later triggers the fallbacks.
                            if (responseBody.trim().startsWith("[")) {
                                parseXtreamJson(responseBody, parsedChannels, dynamicUrl)
                            } else if (responseBody.isNotBlank()) {
                                parseM3uText(responseBody, parsedChannels)
                            }
                        } else {
                            Log.e("STREAM_INGEST", "Response body was null for URL: ${redactCredentials(dynamicUrl)}")
                        }
                    } else {
                        Log.e("STREAM_INGEST", "HTTP Error: ${response.code} ${response.message} for URL: ${redactCredentials(dynamicUrl)}")
                    }
                }
            } catch (ex: Exception) {
                // Network and parse failures are only logged, so control continues to the API
                // fallback and the baseline check.
                Log.e("STREAM_INGEST", "Failed to fetch stream playlist from primary endpoint: ${redactCredentials(dynamicUrl)}", ex)
            }

            // This fallback runs only when the primary fetch produced no entries and both
            // credentials appear in the URL.
            if (parsedChannels.isEmpty() && dynamicUrl.contains("username=") && dynamicUrl.contains("password=")) {
                val baseUrl = dynamicUrl.substringBefore("/get.php").substringBefore("/player_api.php")
                // From ...username=u&password=p this yields "u"; the password is taken the same
                // way. A value that is last in the query has no trailing &, so it runs to the end
                // of the URL.
                val username = dynamicUrl.substringAfter("username=").substringBefore("&")
                val password = dynamicUrl.substringAfter("password=").substringBefore("&")
                
                val liveUrl = "$baseUrl/player_api.php?username=$username&password=$password&action=get_live_streams"
                val vodUrl = "$baseUrl/player_api.php?username=$username&password=$password&action=get_vod_streams"
                val seriesUrl = "$baseUrl/player_api.php?username=$username&password=$password&action=get_series"
                
                emit(IngestionStatus(0.15f, "Fetching Live TV Stream Pipelines... 15%"))
                // The three calls run one after another and append to the same parsedChannels
                // list. A failure in one endpoint is caught inside the helper and does not stop
                // the others.
                fetchAndParseXtreamJsonEndpoint(liveUrl, parsedChannels, isVod = false, isSeriesEndpoint = false, user = username, pass = password, baseUrl = baseUrl)
                
                emit(IngestionStatus(0.35f, "Fetching Movies & VOD Feature Assets... 35%"))
                fetchAndParseXtreamJsonEndpoint(vodUrl, parsedChannels, isVod = true, isSeriesEndpoint = false, user = username, pass = password, baseUrl = baseUrl)
                
                emit(IngestionStatus(0.55f, "Fetching TV Series & Episodic Structures... 55%"))
                fetchAndParseXtreamJsonEndpoint(seriesUrl, parsedChannels, isVod = true, isSeriesEndpoint = true, user = username, pass = password, baseUrl = baseUrl)
            }
        }

        // Fallback to master baseline channels if the fetch failed or URL was empty
        if (parsedChannels.isEmpty()) {
            Log.w("STREAM_INGEST", "Remote server unreachable or empty. Loading master baseline channel suite...")
            // Reached both when the URL was unusable and when every fetch returned nothing, so the
            // database always receives some rows.
            populateMasterBaselineChannels(parsedChannels)
        }

        if (parsedChannels.isNotEmpty()) {
            // Insert in chunks of 500 and report progress after each chunk
            val chunks = parsedChannels.chunked(500)
            // Example: 1200 entries make three chunks (500, 500, 200). Progress after each is 0.60
            // + (k/3) × 0.12, that is 0.64, 0.68 and 0.72. The last chunk always lands on 0.72.
            chunks.forEachIndexed { index, chunk ->
                channelDao.insertOrUpdatePreservingUserData(chunk)
                val progress = 0.60f + ((index + 1).toFloat() / chunks.size) * 0.12f
                emit(IngestionStatus(progress, "Committing Stream Structures to Local Database... ${(progress * 100).toInt()}%"))
            }
            Log.i("STREAM_INGEST", "SUCCESS: Committed ${parsedChannels.size} streams into SQLite DB (sync_stream_db)")
        }

        // Without a Context no prefetch is possible, so the flow finishes at 100% here.
        if (context == null) {
            emit(IngestionStatus(1.00f, "Media Hub Ready 100%"))
            return@flow
        }

        // The prefetch receives the same in-memory list that was just committed, and each of its
        // statuses is relayed unchanged to this flow's collector.
        val prefetchEngine = MetadataPrefetchEngine()
        prefetchEngine.prefetchMetadataAndArtwork(context, parsedChannels, channelDao).collect { status ->
            emit(status)
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Works line by line with one piece of state: the latest #EXTINF line waits until the next
     * line starting with http. Other lines in between do not clear it. A URL with no pending
     * #EXTINF is skipped, and so are streams whose URL does not start with http. Trimming removes
     * any \r left by CRLF files.
     */
    fun parseM3uText(m3uContent: String, outputList: MutableList<ChannelEntity>) {
        val lines = m3uContent.split("\n")
        var currentInfLine: String? = null
        lines.forEach { line ->
            val cleanLine = line.trim()
            if (cleanLine.startsWith("#EXTINF:")) {
                currentInfLine = cleanLine
            } else if (cleanLine.startsWith("http") && currentInfLine != null) {
                // The title is the text after the last comma. For #EXTINF:-1
                // group-title="News",City News it is "City News". With no comma, the whole #EXTINF
                // line is used.
                val rawTitle = currentInfLine!!.substringAfterLast(",")
                // The filler check runs on the raw title and again on the cleaned one. Either
                // match discards the pending #EXTINF, so the URL is not attached to a later entry.
                if (ClientDisplaySanitizer.isFillerChannel(rawTitle)) {
                    currentInfLine = null
                    return@forEach
                }
                val idVal = regexId.find(currentInfLine!!)?.groups?.get(1)?.value ?: ""
                val groupVal = regexGroup.find(currentInfLine!!)?.groups?.get(1)?.value ?: "General"
                val logoVal = regexLogo.find(currentInfLine!!)?.groups?.get(1)?.value ?: ""
                val tvgNameVal = regexTvgName.find(currentInfLine!!)?.groups?.get(1)?.value ?: ""
                val cleanTitle = ClientDisplaySanitizer.cleanChannelTitle(rawTitle)
                if (ClientDisplaySanitizer.isFillerChannel(cleanTitle)) {
                    currentInfLine = null
                    return@forEach
                }
                // The ID comes from tvg-id, then tvg-name, then the cleaned title. Channels
                // lacking both attributes can share an ID when their titles clean to the same
                // text.
                val finalId = if (idVal.isNotBlank()) idVal else tvgNameVal.ifBlank { cleanTitle }
                val cleanGroup = ClientDisplaySanitizer.extractCleanGroup(groupVal, cleanTitle)
                // The cleaned title and the playlist's logo go to LogoMatchingEngine; its result
                // is stored as logoUrl instead of the raw tvg-logo value.
                val aggregatedLogoUrl = LogoMatchingEngine.resolveHighResLogo(cleanTitle, logoVal)
                
                // Treat as on-demand when the group or the file extension says so
                val looksLikeVod = groupVal.contains("MOVIES", ignoreCase = true) || 
                                   groupVal.contains("VOD", ignoreCase = true) || 
                                   groupVal.contains("SERIES", ignoreCase = true) ||
                                   cleanLine.endsWith(".mp4") ||
                                   cleanLine.endsWith(".mkv") ||
                                   cleanLine.endsWith(".avi")
                // An entry counts as a series only if it is already VOD, so a live channel whose
                // title looks like an episode stays live.
                val looksLikeSeries = looksLikeVod && isSeriesTextMatch(rawTitle, groupVal)
                val isAdult = isAdultCategoryOrContent(rawTitle, groupVal)
                
                // The stored name is the trimmed raw title. The cleaned title is used only for the
                // ID fallback, the group and the logo lookup.
                outputList.add(ChannelEntity(
                    streamUrl = cleanLine,
                    channelId = finalId,
                    name = rawTitle.trim(),
                    groupTitle = groupVal,
                    logoUrl = aggregatedLogoUrl,
                    isVod = looksLikeVod,
                    stateOrRegion = if (!looksLikeVod) cleanGroup else "",
                    genreCategory = if (looksLikeVod) cleanGroup else "",
                    isAdult = isAdult,
                    isSeries = looksLikeSeries
                ))
                currentInfLine = null
            }
        }
    }

    private fun isAdultCategoryOrContent(name: String, groupTitle: String): Boolean {
        return ClientDisplaySanitizer.isAdultContent(name, groupTitle)
    }

    // Masks the password query value so credentials never reach the log
    private fun redactCredentials(url: String): String {
        // Example: ...&password=abc&x=1 becomes ...&password=***&x=1. Only text up to the next &
        // is replaced.
        return url.replace(Regex("(password=)[^&]*"), "\$1***")
    }

    /**
     * Handles a JSON array returned by the primary URL. Every item becomes a live, non-series
     * entry. The single try covers the whole loop, so an item that breaks parsing ends it, and
     * entries added before it stay in outputList.
     */
    fun parseXtreamJson(jsonContent: String, outputList: MutableList<ChannelEntity>, targetUrl: String) {
        try {
            val jsonArray = JSONArray(jsonContent)
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                val rawTitle = item.optString("name", "Channel $i")
                if (ClientDisplaySanitizer.isFillerChannel(rawTitle)) continue
                val logoUrl = item.optString("stream_icon", "")
                // The category falls back from category_name to category_id to "General".
                val catName = item.optString("category_name", item.optString("category_id", "General"))
                val extension = item.optString("container_extension", "ts")
                val cleanTitle = ClientDisplaySanitizer.cleanChannelTitle(rawTitle)
                if (ClientDisplaySanitizer.isFillerChannel(cleanTitle)) continue
                val cleanGroup = ClientDisplaySanitizer.extractCleanGroup(catName, cleanTitle)
                // When stream_id is absent, the array index is used, so IDs are unique only within
                // one response.
                val streamId = item.optString("stream_id", i.toString())
                val streamUrl = if (targetUrl.contains("username=") && targetUrl.contains("password=")) {
                    val baseUrl = targetUrl.substringBefore("/get.php").substringBefore("/player_api.php")
                    val username = targetUrl.substringAfter("username=").substringBefore("&")
                    val password = targetUrl.substringAfter("password=").substringBefore("&")
                    "$baseUrl/live/$username/$password/$streamId.$extension"
                } else {
                    targetUrl
                }
                
                val isAdult = isAdultCategoryOrContent(rawTitle, catName)
                outputList.add(ChannelEntity(
                    streamUrl = streamUrl,
                    channelId = streamId,
                    name = cleanTitle,
                    groupTitle = catName,
                    logoUrl = logoUrl,
                    isVod = false,
                    stateOrRegion = cleanGroup,
                    genreCategory = "",
                    isAdult = isAdult,
                    isSeries = false
                ))
            }
        } catch (ex: Exception) {
            Log.e("STREAM_INGEST", "Error parsing Xtream JSON array", ex)
        }
    }

    /**
     * Fetches one player_api.php action and converts its array into entries. isVod and
     * isSeriesEndpoint choose the defaults, the URL path segment and the flags. The user, pass and
     * baseUrl values are placed directly into each playable URL. A successful body that is not an
     * array adds nothing and logs nothing.
     */
    fun fetchAndParseXtreamJsonEndpoint(jsonUrl: String, outputList: MutableList<ChannelEntity>, isVod: Boolean, isSeriesEndpoint: Boolean, user: String, pass: String, baseUrl: String) {
        try {
            val request = Request.Builder()
                .url(jsonUrl)
                .header("User-Agent", "IPTVSmartersPro/3.1.5 (Linux;Android 11) VLC/3.0.12")
                .header("Accept", "*/*")
                .build()
            StreamNetworkClient.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val responseBody = response.body?.string()
                    if (responseBody == null) {
                        Log.e("STREAM_INGEST", "Response body was null for Xtream JSON endpoint: ${redactCredentials(jsonUrl)}")
                    } else if (responseBody.trim().startsWith("[")) {
                        val jsonArray = JSONArray(responseBody)
                        for (i in 0 until jsonArray.length()) {
                            val item = jsonArray.getJSONObject(i)
                            // Series items use title and series_id when name and stream_id are
                            // missing. The array index is the last ID fallback.
                            val rawTitle = item.optString("name", item.optString("title", "Stream $i"))
                            if (ClientDisplaySanitizer.isFillerChannel(rawTitle)) continue
                            val streamId = item.optString("stream_id", item.optString("series_id", i.toString()))
                            val logo = item.optString("stream_icon", item.optString("cover", ""))
                            // The category defaults depend on the endpoint: "Series", "Movies" or
                            // "General" when neither category_name nor category_id is present.
                            val catName = item.optString("category_name", item.optString("category_id", if (isSeriesEndpoint) "Series" else if (isVod) "Movies" else "General"))
                            val ext = item.optString("container_extension", if (isVod) "mp4" else "ts")
                            val cleanTitle = ClientDisplaySanitizer.cleanChannelTitle(rawTitle)
                            if (ClientDisplaySanitizer.isFillerChannel(cleanTitle)) continue
                            val cleanGroup = ClientDisplaySanitizer.extractCleanGroup(catName, cleanTitle)
                            // Example: a series endpoint, item 7, no container_extension gives
                            // baseUrl/series/u/p/7.mp4. A live endpoint gives
                            // baseUrl/live/u/p/7.ts.
                            val pathPrefix = if (isSeriesEndpoint) "series" else if (isVod) "movie" else "live"
                            val sUrl = "$baseUrl/$pathPrefix/$user/$pass/$streamId.$ext"
                            // Every series-endpoint item is marked as a series. Other endpoints
                            // use the shared title/category text match, so a VOD movie or a live
                            // item can still be flagged.
                            val isSeries = if (isSeriesEndpoint) true else isSeriesTextMatch(rawTitle, catName)
                            
                            val isAdult = isAdultCategoryOrContent(rawTitle, catName)
                            
                            outputList.add(ChannelEntity(
                                streamUrl = sUrl,
                                channelId = streamId,
                                name = cleanTitle,
                                groupTitle = catName,
                                logoUrl = logo,
                                isVod = isVod,
                                stateOrRegion = if (!isVod) cleanGroup else "",
                                genreCategory = if (isVod) cleanGroup else "",
                                isAdult = isAdult,
                                isSeries = isSeries
                            ))
                        }
                    }
                } else {
                    Log.e("STREAM_INGEST", "HTTP Error: ${response.code} fetching Xtream JSON endpoint: ${redactCredentials(jsonUrl)}")
                }
            }
        } catch (ex: Exception) {
            // JSON errors from the array parse also arrive here. Entries added before the failing
            // item stay in outputList.
            Log.e("STREAM_INGEST", "Error fetching Xtream JSON endpoint: ${redactCredentials(jsonUrl)}", ex)
        }
    }

    /**
     * All baseline entries of a kind play one sample URL; its fragment, the "live_", "vod_movie_" or
     * "vod_series_" ID, keeps each row's stream URL (the primary key) distinct.
     */
    fun populateMasterBaselineChannels(outputList: MutableList<ChannelEntity>) {
        // Live TV channels
        val liveChannels = listOf(
            "ABC", "CBS", "NBC", "FOX", "CW", "PBS", "CNN", "Fox News", "MSNBC", "CNBC",
            "BBC News", "Bloomberg TV", "Weather Channel", "ESPN", "ESPN2", "FS1", "FS2", "NFL Network", "NBA TV", "MLB Network",
            "NHL Network", "Golf Channel", "SEC Network", "Big Ten Network", "TNT", "TBS", "USA Network", "FX", "FXX", "AMC",
            "A&E", "History Channel", "Discovery Channel", "National Geographic", "HGTV", "Food Network", "TLC", "Bravo", "E!", "MTV",
            "VH1", "Comedy Central", "Paramount Network", "Syfy", "Hallmark Channel", "Lifetime", "Disney Channel", "Nickelodeon", "Cartoon Network", "HBO East"
        )
        // Live samples use stateOrRegion "General" and leave genreCategory empty, matching how the
        // parsers fill those fields for live entries.
        liveChannels.forEachIndexed { index, name ->
            outputList.add(ChannelEntity(
                streamUrl = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8#live_$index",
                channelId = "live_$index",
                name = name,
                groupTitle = "LIVE TV",
                logoUrl = "",
                isVod = false,
                stateOrRegion = "General",
                genreCategory = "",
                isSeries = false
            ))
        }

        // Movies
        val movieTitles = listOf(
            "Dune: Part Two", "Oppenheimer", "Spider-Man: Across the Spider-Verse", "The Batman", "Top Gun: Maverick",
            "Avatar: The Way of Water", "Interstellar", "Inception", "The Dark Knight", "Gladiator II",
            "Kingdom of the Planet of the Apes", "Godzilla x Kong", "Civil War", "Furiosa: A Mad Max Saga", "Deadpool & Wolverine",
            "Alien: Romulus", "Beetlejuice Beetlejuice", "Twisters", "Wicked", "Moana 2",
            "Inside Out 2", "Despicable Me 4", "Kung Fu Panda 4", "The Super Mario Bros. Movie", "Barbie",
            "John Wick: Chapter 4", "Mission: Impossible - Dead Reckoning", "Guardians of the Galaxy Vol. 3", "Spider-Man: No Way Home", "Avengers: Endgame",
            "The Matrix", "Pulp Fiction", "Fight Club", "The Shawshank Redemption", "Forrest Gump",
            "Goodfellas", "The Godfather", "Jurassic Park", "Titanic", "Star Wars: Episode V",
            "Blade Runner 2049", "The Terminator", "Alien", "Back to the Future", "Saving Private Ryan",
            "The Silence of the Lambs", "Schindler's List", "Good Will Hunting", "The Prestige", "The Departed"
        )
        // Movie samples are VOD with genre "Feature Film". Their IDs carry the vod_movie_ prefix,
        // so they stay distinct from the live and series IDs.
        movieTitles.forEachIndexed { index, name ->
            outputList.add(ChannelEntity(
                streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4#vod_movie_$index",
                channelId = "vod_movie_$index",
                name = name,
                groupTitle = "Movies",
                logoUrl = "",
                isVod = true,
                stateOrRegion = "",
                genreCategory = "Feature Film",
                isSeries = false
            ))
        }

        // Series
        val seriesTitles = listOf(
            "Breaking Bad", "Game of Thrones", "Stranger Things", "The Last of Us", "Succession",
            "Yellowstone", "Shogun", "Severance", "The Bear", "Fallout",
            "The Mandalorian", "Ted Lasso", "Reacher", "Squid Game", "True Detective",
            "Fargo", "Peaky Blinders", "Better Call Saul", "The Sopranos", "The Wire",
            "The Office", "Friends", "Seinfeld", "Sherlock", "Arcane",
            "The Boys", "Loki", "Wednesday", "Cobra Kai", "Ozark",
            "The Crown", "The Witcher", "Dexter", "House of Cards", "Westworld",
            "Band of Brothers", "Chernobyl", "Prison Break", "Suits", "Billions",
            "FBI", "NCIS", "Law & Order", "Chicago P.D.", "Grey's Anatomy",
            "S.W.A.T.", "1923", "1883", "Mayor of Kingstown", "Tulsa King"
        )
        // Series samples are both VOD and series. They share the movie sample URL, and only the
        // vod_series_ fragment keeps them apart.
        seriesTitles.forEachIndexed { index, name ->
            outputList.add(ChannelEntity(
                streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4#vod_series_$index",
                channelId = "vod_series_$index",
                name = name,
                groupTitle = "Series",
                logoUrl = "",
                isVod = true,
                stateOrRegion = "",
                genreCategory = "TV Series",
                isSeries = true
            ))
        }
    }
}
