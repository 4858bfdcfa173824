/*
 * Fetches a series' seasons and episodes from an Xtream-style player_api endpoint and turns them
 * into SeasonModel lists for the UI. fetchSeriesDetails resolves a numeric series id through
 * extractSeriesId, fills missing credentials from shared preferences, makes one GET request on the
 * IO dispatcher, then walks the response's "episodes" object season by season. Each episode
 * becomes an EpisodeModel holding a copy of the series entity whose streamUrl points at that
 * episode's file. A missing id or credentials, a non-200 status, an empty body, a missing episodes
 * object or an exception inside the request all yield an empty list instead of throwing.
 */
package com.example.iptvplayer.network

import android.content.Context
import android.util.Log

import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.EpisodeModel
import com.example.iptvplayer.ui.SeasonModel

import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object XtreamSeriesFetcher {

    /**
     * Runs on the IO dispatcher to fetch the TV series seasons and episodes
     * using the get_series_info Xtream Codes API.
     */
    suspend fun fetchSeriesDetails(context: Context, seriesEntity: ChannelEntity, username: String = "", password: String = ""): List<SeasonModel> = withContext(Dispatchers.IO) {
        val seriesId = extractSeriesId(seriesEntity)
        // Without an id there is nothing to query, so the method returns before it reads
        // preferences or opens a connection.
        if (seriesId.isBlank()) return@withContext emptyList()

        // Load credentials from saved preferences if custom ones are not passed
        val sharedPref = context.getSharedPreferences("sync_stream_prefs", Context.MODE_PRIVATE)
        // A passed-in credential wins; a blank argument (the default) falls back to the saved
        // value, and a null stored value becomes an empty string.
        val savedUsername = username.ifBlank { sharedPref.getString("saved_username", "") ?: "" }
        val savedPassword = password.ifBlank { sharedPref.getString("saved_password", "") ?: "" }

        // Both credentials are required because they go into the query string and into every
        // episode URL.
        if (savedUsername.isBlank() || savedPassword.isBlank()) return@withContext emptyList()

        val baseUrl = "http://iptv.example"
        // Here the credentials are form-encoded for the query string, while episode URLs encode
        // them as path segments with Uri.encode.
        val apiUrl = "$baseUrl/player_api.php?username=${java.net.URLEncoder.encode(savedUsername, "UTF-8")}&password=${java.net.URLEncoder.encode(savedPassword, "UTF-8")}&action=get_series_info&series_id=$seriesId"

        // Only the endpoint path is logged, not apiUrl, so the credentials in the query string are
        // not written to the log.
        Log.d("XTREAM_SERIES", "Fetching real series details for '${seriesEntity.name}' (ID: $seriesId) from $baseUrl/player_api.php")

        try {
            val conn = URL(apiUrl).openConnection() as HttpURLConnection
            conn.connectTimeout = 12000
            conn.readTimeout = 20000
            conn.requestMethod = "GET"
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/122.0.0.0")

            val responseCode = conn.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("XTREAM_SERIES", "HTTP $responseCode response from get_series_info for ID $seriesId")
                conn.disconnect()
                return@withContext emptyList()
            }

            val rawJson = conn.inputStream.use { stream ->
                val scanner = Scanner(stream, "UTF-8").useDelimiter("\\A")
                if (scanner.hasNext()) scanner.next() else ""
            }
            conn.disconnect()

            if (rawJson.isBlank()) return@withContext emptyList()

            val rootObj = JSONObject(rawJson)
            // A response with no "episodes" object gives an empty list.
            val episodesObject = rootObj.optJSONObject("episodes") ?: return@withContext emptyList()

            val seasonsList = mutableListOf<SeasonModel>()

            // Map and sort all seasons by their key/number
            val seasonNumbers = mutableListOf<Int>()
            // The season keys are collected and sorted as numbers, and non-numeric keys are
            // dropped, so the keys "10", "2" and "1" come out as seasons 1, 2, 10 rather than in
            // string order.
            val keys = episodesObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val seasonNumber = key.toIntOrNull()
                if (seasonNumber != null) seasonNumbers.add(seasonNumber)
            }
            seasonNumbers.sort()

            for (sNum in seasonNumbers) {
                val episodesArray = episodesObject.optJSONArray(sNum.toString()) ?: continue
                val episodesList = mutableListOf<EpisodeModel>()

                for (i in 0 until episodesArray.length()) {
                    val epObj = episodesArray.optJSONObject(i) ?: continue
                    val epId = epObj.optString("id", "")
                    // The id becomes the file name in the stream URL, so an episode without one is
                    // skipped.
                    if (epId.isBlank()) continue

                    // If episode_num is missing, the 1-based position in the array is used
                    // instead.
                    val epNum = epObj.optInt("episode_num", i + 1)
                    val epTitle = epObj.optString("title", "Episode $epNum")
                    val containerExt = epObj.optString("container_extension", "mkv").ifBlank { "mkv" }
                    val info = epObj.optJSONObject("info")
                    // The fallback duration cycles with the index: i=0 gives 30m, i=5 gives
                    // 30+15%20=45m, and i=7 gives 30+21%20=31m.
                    val epDuration = info?.optString("duration", "${30 + (i * 3) % 20}m") ?: "${30 + (i * 3) % 20}m"
                    // The episode's own plot wins over the one in its info block
                    val epPlot = epObj.optString("plot", info?.optString("plot", "Episode $epNum of ${seriesEntity.name}") ?: "Episode $epNum of ${seriesEntity.name}")

                    // Build direct stream URL
                    val epStreamUrl = "$baseUrl/series/${android.net.Uri.encode(savedUsername)}/${android.net.Uri.encode(savedPassword)}/$epId.$containerExt"

                    // optString's default applies only when a key is missing, so an empty title
                    // present in the JSON is replaced here, for example with "S2 E3".
                    episodesList.add(
                        EpisodeModel(
                            episodeNumber = epNum,
                            title = epTitle.ifBlank { "S$sNum E$epNum" },
                            duration = epDuration,
                            overview = epPlot,
                            channelEntity = seriesEntity.copy(streamUrl = epStreamUrl, isVod = true)
                        )
                    )
                }

                // A season whose episodes were all skipped is left out of the result.
                if (episodesList.isNotEmpty()) {
                    seasonsList.add(
                        SeasonModel(
                            seasonNumber = sNum,
                            seasonName = "Season $sNum",
                            episodes = episodesList
                        )
                    )
                }
            }

            Log.d("XTREAM_SERIES", "Successfully parsed ${seasonsList.size} real seasons for '${seriesEntity.name}'!")
            return@withContext seasonsList

        } catch (e: Exception) {
            // Network, I/O and JSON parse errors are logged with their stack trace and end in an
            // empty list.
            Log.e("XTREAM_SERIES", "Error fetching/parsing series info for ID $seriesId: ${e.message}", e)
            return@withContext emptyList()
        }
    }

    private fun extractSeriesId(seriesEntity: ChannelEntity): String {
        if (seriesEntity.channelId.isNotBlank() && seriesEntity.channelId.all { it.isDigit() }) {
            return seriesEntity.channelId
        }
        val queryMatch = Regex("""(?i)series_id=([0-9]+)""").find(seriesEntity.streamUrl)
        if (queryMatch != null) return queryMatch.groupValues[1]

        val pathMatch = Regex("""(?i)/series/.*?/.*?/([0-9]+)""").find(seriesEntity.streamUrl)
        if (pathMatch != null) return pathMatch.groupValues[1]

        // Because at least three digits are required, a channelId such as "ch7" does not match
        // here, and the search moves on to streamUrl.
        val channelIdDigits = Regex("""([0-9]{3,})""").find(seriesEntity.channelId)
        if (channelIdDigits != null) return channelIdDigits.groupValues[1]

        val urlDigits = Regex("""([0-9]{3,})""").find(seriesEntity.streamUrl)
        return urlDigits?.groupValues?.get(1) ?: ""
    }
}
