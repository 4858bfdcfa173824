/*
 * Downloads an XMLTV programme guide for the given account, keeps it as a cached file, and uses it
 * to refresh the Room data the player shows. One sync call either reuses a cache younger than 48
 * hours or downloads a new copy, and falls back to any non-empty cache when the download fails. It
 * then streams the XML once with a pull parser. That pass collects channel display names, every
 * programme that has not ended yet, and a lookup of what is airing now. It replaces the stored
 * programme table and writes a "Now:" title onto each matched channel. The time parser is shared
 * by the programme filter and the now-airing check.
 */
package com.example.iptvplayer.network

import android.content.Context
import com.example.iptvplayer.data.AppDatabase
import com.example.iptvplayer.data.ChannelDao
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Holds no fields, so every piece of sync state is local to one call and separate calls share
 * nothing but the cache files, the database and the preferences.
 */
object EpgSyncManager {

    /**
     * Runs the whole pipeline on the IO dispatcher: pick a source stream, parse it, rewrite
     * programmes, then match channels. Failures at any stage are logged and swallowed, so callers
     * never see an exception from here.
     */
    suspend fun syncAndMapEpg(
        context: Context,
        channelDao: ChannelDao,
        username: String,
        password: String,
        forceRefresh: Boolean = false
    ) {
        withContext(Dispatchers.IO) {
            try {
                val epgProgramDao = AppDatabase.getDatabase(context).epgProgramDao()
                // Both credentials are URL-encoded, so characters such as '&' or '=' in a password
                // cannot split the query string.
                val epgUrl = "https://iptv-provider.example/xmltv.php?username=${java.net.URLEncoder.encode(username, "UTF-8")}&password=${java.net.URLEncoder.encode(password, "UTF-8")}"
                val cacheFile = File(context.cacheDir, "epg.xml")
                // A download goes to this file first, so a failed read leaves the last complete cache
                val partFile = File(context.cacheDir, "epg.xml.part")
                val now = System.currentTimeMillis()
                val cacheMaxAge = 2L * 24L * 60L * 60L * 1000L // 172,800,000 ms (48 hours)

                // A zero-length file is never treated as fresh. A file written by the download
                // below gets a new modification time, which restarts the 48-hour window.
                val isCacheFresh = cacheFile.exists() && cacheFile.length() > 0 && (now - cacheFile.lastModified()) < cacheMaxAge
                // The password is masked so it never reaches the log
                val loggedUrl = epgUrl.substringBefore("&password=") + "&password=***"
                android.util.Log.d("EPG_ENGINE", "Initiating EPG Sync Task from URL: $loggedUrl (forceRefresh=$forceRefresh, isCacheFresh=$isCacheFresh)")

                // Stays null when the download fails or returns a non-200 code, which is what
                // triggers the cache fallback further down.
                var inputStream: java.io.InputStream? = null
                
                // forceRefresh only skips the freshness check. If the forced download fails, the
                // older cache is still used below, even when it is stale.
                if (forceRefresh || !isCacheFresh) {
                    try {
                        val connection = URL(epgUrl).openConnection() as HttpURLConnection
                        connection.connectTimeout = 15000
                        connection.readTimeout = 30000
                        connection.requestMethod = "GET"
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/122.0.0.0")

                        // Only 200 is accepted. Any other code, such as a redirect or an auth
                        // error, leaves inputStream null and moves on to the cache.
                        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                            android.util.Log.d("EPG_ENGINE", "HTTP 200 OK Response confirmed from xmltv.php. Caching to local file...")
                            partFile.outputStream().use { outStream ->
                                connection.inputStream.use { inStream ->
                                    inStream.copyTo(outStream)
                                }
                            }
                            connection.disconnect()
                            // After the rename the download is read back from cacheFile, so this
                            // path and the cache paths read the same file.
                            partFile.renameTo(cacheFile)
                            inputStream = cacheFile.inputStream()
                        } else {
                            android.util.Log.e("EPG_ENGINE", "EPG HTTP Error: Code ${connection.responseCode}. Checking local cache...")
                            connection.disconnect()
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("EPG_ENGINE", "Network error fetching EPG feed: ${e.message}. Checking local cache...", e)
                    }
                } else {
                    android.util.Log.i("EPG_ENGINE", "EPG cache is fresh (< 2 days old). Skipping network download.")
                    inputStream = cacheFile.inputStream()
                }

                // Reached after a failed download. Any non-empty cache is accepted here, whatever
                // its age.
                if (inputStream == null) {
                    if (cacheFile.exists() && cacheFile.length() > 0) {
                        android.util.Log.i("EPG_ENGINE", "Using cached XMLTV file from ${cacheFile.absolutePath} (${cacheFile.length()} bytes)")
                        inputStream = cacheFile.inputStream()
                    }
                }

                if (inputStream == null) {
                    android.util.Log.w("EPG_ENGINE", "No valid XMLTV stream or cached EPG file available. EPG Sync aborted.")
                    return@withContext
                }

                // Parsing, the database writes and the channel matching all run inside this block,
                // so the file stays open until matching ends.
                inputStream.use { stream ->
                    val parserFactory = XmlPullParserFactory.newInstance()
                    // With namespaces off, tags are matched by their plain names.
                    parserFactory.isNamespaceAware = false
                    val parser = parserFactory.newPullParser()
                    parser.setInput(stream, "UTF-8")

                    var programCount = 0
                    val nowTimeMillis = System.currentTimeMillis()
                    var eventType = parser.eventType

                    // These fields carry one programme's state between its START_TAG and END_TAG
                    // events. They are cleared when each programme closes.
                    var currentProgChannelId: String? = null
                    var currentProgStart: String? = null
                    var currentProgStop: String? = null
                    var currentProgTitle: String? = null
                    var currentDisplayNameId: String? = null

                    // Normalized channel key -> title of the program airing now
                    val activeProgramsMap = mutableMapOf<String, String>()
                    // Filled as channel elements are parsed. A programme can only be mapped by
                    // display name if its channel element came earlier in the feed.
                    val channelIdToDisplayName = mutableMapOf<String, String>() // channel id -> display name
                    
                    // All current and upcoming programs, stored in Room
                    val allParsedPrograms = mutableListOf<com.example.iptvplayer.data.EpgProgramEntity>()
                    // Formats in the device's default time zone as 12-hour clock text, for example
                    // "07:30 PM".
                    val displayFormat = SimpleDateFormat("hh:mm a", java.util.Locale.US)

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        when (eventType) {
                            XmlPullParser.START_TAG -> {
                                // Lowercasing makes tag matching case-insensitive, so "Programme"
                                // and "programme" are handled the same.
                                when (parser.name.lowercase(java.util.Locale.US)) {
                                    "channel" -> {
                                        currentDisplayNameId = parser.getAttributeValue(null, "id")
                                    }
                                    "display-name" -> {
                                        // A display-name counts only inside a channel that has a
                                        // non-blank id. If a channel has several names, the last
                                        // one overwrites the others in the map.
                                        if (currentDisplayNameId != null && !currentDisplayNameId.isNullOrBlank()) {
                                            // nextText consumes the element's text and leaves the
                                            // parser on its END_TAG. That event is passed over by
                                            // the next parser.next() call.
                                            val text = parser.nextText()
                                            if (!text.isNullOrBlank()) {
                                                channelIdToDisplayName[currentDisplayNameId] = text.trim()
                                            }
                                        }
                                    }
                                    "programme" -> {
                                        // Only the attributes are taken here. The title comes from
                                        // a child element that is read later.
                                        currentProgChannelId = parser.getAttributeValue(null, "channel")
                                        currentProgStart = parser.getAttributeValue(null, "start")
                                        currentProgStop = parser.getAttributeValue(null, "stop")
                                    }
                                    "title" -> {
                                        // A title outside a programme element is skipped. If a
                                        // programme has several titles, the last one is kept.
                                        if (currentProgChannelId != null) {
                                            currentProgTitle = parser.nextText()
                                        }
                                    }
                                }
                            }
                            XmlPullParser.END_TAG -> {
                                when (parser.name.lowercase(java.util.Locale.US)) {
                                    "channel" -> {
                                        currentDisplayNameId = null
                                    }
                                    "programme" -> {
                                        // Programmes with no channel or a blank title are dropped
                                        // and are not counted in programCount.
                                        if (currentProgChannelId != null && !currentProgChannelId.isBlank() && currentProgTitle != null && !currentProgTitle.isBlank()) {
                                            programCount++
                                            
                                            val startMillis = parseXmltvTime(currentProgStart) ?: 0L
                                            // A stop time that cannot be parsed becomes 0, so the
                                            // check below drops the programme from storage. The
                                            // now-airing check treats the same case as never
                                            // ending.
                                            val stopMillis = parseXmltvTime(currentProgStop) ?: 0L

                                            // Map programs that are airing right now
                                            if (isProgramActiveNow(currentProgStart, currentProgStop, nowTimeMillis)) {
                                                // Map by channel ID
                                                val normalizedId = ClientDisplaySanitizer.normalizeForMatching(currentProgChannelId)
                                                if (normalizedId.isNotBlank()) {
                                                    // Each airing programme is indexed under up to three
                                                    // keys: channel id, display name and cleaned display
                                                    // name. A later programme with the same key
                                                    // overwrites an earlier one.
                                                    activeProgramsMap[normalizedId] = currentProgTitle
                                                }
                                                
                                                // Also map by the channel's display name
                                                val displayName = channelIdToDisplayName[currentProgChannelId]
                                                if (!displayName.isNullOrBlank()) {
                                                    val normalizedName = ClientDisplaySanitizer.normalizeForMatching(displayName)
                                                    if (normalizedName.isNotBlank()) {
                                                        activeProgramsMap[normalizedName] = currentProgTitle
                                                    }
                                                    
                                                    // ALSO check clean channel title match:
                                                    val cleanedName = ClientDisplaySanitizer.cleanChannelTitle(displayName)
                                                    val cleanedNormalizedName = ClientDisplaySanitizer.normalizeForMatching(cleanedName)
                                                    if (cleanedNormalizedName.isNotBlank()) {
                                                        activeProgramsMap[cleanedNormalizedName] = currentProgTitle
                                                    }
                                                }
                                            }

                                            // Keep the program if it has not finished yet (current or upcoming)
                                            if (stopMillis >= nowTimeMillis) {
                                                // Keeps only the 14 yyyyMMddHHmmss digits, so a
                                                // value such as "... +0100" is stored without its
                                                // offset.
                                                val startStrTrunc = currentProgStart?.take(14) ?: ""
                                                val stopStrTrunc = currentProgStop?.take(14) ?: ""
                                                
                                                // Any failure while formatting shows as "--:--"
                                                // instead of aborting the programme.
                                                val startTimeFormatted = try { displayFormat.format(java.util.Date(startMillis)) } catch (e: Exception) { "--:--" }
                                                val endTimeFormatted = try { displayFormat.format(java.util.Date(stopMillis)) } catch (e: Exception) { "--:--" }
                                                
                                                allParsedPrograms.add(
                                                    com.example.iptvplayer.data.EpgProgramEntity(
                                                        channelId = currentProgChannelId,
                                                        startTime = startStrTrunc,
                                                        endTime = stopStrTrunc,
                                                        title = currentProgTitle,
                                                        startTimeFormatted = startTimeFormatted,
                                                        endTimeFormatted = endTimeFormatted,
                                                        startTimestamp = startMillis
                                                    )
                                                )
                                            }
                                        }
                                        // Clearing here keeps the next programme from inheriting a
                                        // title or times from this one.
                                        currentProgChannelId = null
                                        currentProgStart = null
                                        currentProgStop = null
                                        currentProgTitle = null
                                    }
                                }
                            }
                        }
                        eventType = parser.next()
                    }

                    // Replace the stored programs with the current and upcoming ones
                    if (allParsedPrograms.isNotEmpty()) {
                        epgProgramDao.clearAllPrograms()
                        // Insert in chunks
                        val chunkSize = 500
                        // For example, 1,234 programmes are inserted in batches of 500, 500 and
                        // 234.
                        allParsedPrograms.chunked(chunkSize).forEach { chunk ->
                            epgProgramDao.insertPrograms(chunk)
                        }
                        android.util.Log.d("EPG_ENGINE", "Stored ${allParsedPrograms.size} EPG program entries in Room (now + future).")
                    }

                    // programCount includes programmes that already ended. The active count is the
                    // number of lookup keys, not the number of programmes.
                    android.util.Log.d("EPG_ENGINE", "XMLTV Feed Ingestion Complete. Total Items Parsed: $programCount, Active Live Programs Found: ${activeProgramsMap.size}")

                    // Retrieve all channels from the database
                    val allChannelsInDb = channelDao.getAllChannelsList()
                    
                    // Build batch list of matched updates
                    val tuplesToUpdate = mutableListOf<com.example.iptvplayer.data.EpgUpdateTuple>()

                    // Checks go in priority order: channel id, raw name, cleaned name, then
                    // substring matches. The first hit wins.
                    for (channel in allChannelsInDb) {
                        val normalizedChannelId = ClientDisplaySanitizer.normalizeForMatching(channel.channelId)
                        val normalizedName = ClientDisplaySanitizer.normalizeForMatching(channel.name)
                        val cleanName = ClientDisplaySanitizer.normalizeForMatching(
                            ClientDisplaySanitizer.cleanChannelTitle(channel.name)
                        )

                        var matchedProgram: String? = null

                        // Exact match on Normalized Channel ID
                        if (activeProgramsMap.containsKey(normalizedChannelId)) {
                            matchedProgram = activeProgramsMap[normalizedChannelId]
                        }
                        
                        // Exact match on normalized channel name
                        if (matchedProgram == null && activeProgramsMap.containsKey(normalizedName)) {
                            matchedProgram = activeProgramsMap[normalizedName]
                        }

                        // Exact match on cleaned, normalized channel name
                        if (matchedProgram == null && activeProgramsMap.containsKey(cleanName)) {
                            matchedProgram = activeProgramsMap[cleanName]
                        }

                        // Substring fallback matching
                        if (matchedProgram == null) {
                            // Key contains a cleaned name of at least 3 characters
                            val foundEntry = activeProgramsMap.entries.find { entry ->
                                entry.key.isNotBlank() && cleanName.length >= 3 && entry.key.contains(cleanName)
                            }
                            if (foundEntry != null) {
                                matchedProgram = foundEntry.value
                            } else {
                                // Cleaned name contains a key of at least 3 characters
                                val substrMatch = activeProgramsMap.entries.find { entry ->
                                    entry.key.isNotBlank() && cleanName.isNotBlank() && cleanName.contains(entry.key) && entry.key.length >= 3
                                }
                                if (substrMatch != null) {
                                    matchedProgram = substrMatch.value
                                }
                            }
                        }

                        // Channels with no match are left out of the batch, so whatever EPG title
                        // they already have is kept.
                        if (!matchedProgram.isNullOrBlank()) {
                            tuplesToUpdate.add(
                                com.example.iptvplayer.data.EpgUpdateTuple(
                                    streamUrl = channel.streamUrl,
                                    epgTitle = "Now: $matchedProgram"
                                )
                            )
                        }
                    }

                    // Bulk-update the channel EPG titles in Room
                    if (tuplesToUpdate.isNotEmpty()) {
                        // The sync timestamp is written only when at least one channel was
                        // updated. A run that stores programmes but matches no channel leaves the
                        // timestamp unchanged.
                        channelDao.bulkUpdateEpgTitles(tuplesToUpdate)
                        // Record the last sync time
                        val prefs = context.getSharedPreferences("sync_stream_prefs", Context.MODE_PRIVATE)
                        prefs.edit().putLong("last_epg_sync_timestamp", System.currentTimeMillis()).apply()
                        android.util.Log.d("EPG_ENGINE", "Successfully bulk-updated ${tuplesToUpdate.size} channel EPG titles in Room Database. Updated last_epg_sync_timestamp.")
                    }
                }
            } catch (e: Exception) {
                // Catches failures from parsing or the database. The programme table may already
                // have been cleared or partly refilled by then.
                android.util.Log.e("EPG_ENGINE", "EPG Processing Exception: ${e.message}", e)
            }
        }
    }

    /**
     * Returns epoch milliseconds, or null for blank or unrecognised input and for any parse error.
     * It never throws.
     */
    internal fun parseXmltvTime(timeStr: String?): Long? {
        if (timeStr.isNullOrBlank()) return null
        // Removes the colon from a numeric offset, for example "+01:00" becomes "+0100", so the Z
        // pattern can parse it.
        val cleanStr = timeStr.trim().replace(Regex("""([+-]\d{2}):(\d{2})"""), "$1$2")
        return try {
            // Compact XMLTV format yyyyMMddHHmmss with an optional offset; without an offset it is read as UTC
            if (cleanStr.length >= 14 && cleanStr.substring(0, 14).all { it.isDigit() }) {
                // A '+' or '-' anywhere selects the offset pattern, and the whole string is parsed
                // against it.
                val format = if (cleanStr.contains("+") || cleanStr.contains("-")) {
                    SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US)
                } else {
                    val sdf = SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US)
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    sdf
                }
                val dateStr = if (cleanStr.contains("+") || cleanStr.contains("-")) {
                    cleanStr
                } else {
                    // With no offset, anything after the first 14 digits is ignored.
                    cleanStr.substring(0, 14)
                }
                format.parse(dateStr)?.time
            } 
            // Handle ISO-8601 style dates, read as UTC
            else if (cleanStr.contains("-") && cleanStr.contains(":")) {
                val isoFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                isoFormat.timeZone = TimeZone.getTimeZone("UTC")
                // A 'T' separator is turned into a space, so "yyyy-MM-ddTHH:mm:ss" and "yyyy-MM-dd
                // HH:mm:ss" parse the same way.
                isoFormat.parse(cleanStr.replace("T", " "))?.time
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A start that cannot be parsed counts as long past. A stop that cannot be parsed counts as
     * never ending. A programme with neither is therefore always treated as airing.
     */
    private fun isProgramActiveNow(startStr: String?, stopStr: String?, nowMillis: Long): Boolean {
        val startMillis = parseXmltvTime(startStr) ?: 0L
        val stopMillis = parseXmltvTime(stopStr) ?: Long.MAX_VALUE
        
        // True if now lies within the program's start and stop times
        return startMillis <= nowMillis && nowMillis <= stopMillis
    }

    /**
     * Always syncs with forceRefresh left false, so a cache younger than 48 hours is reused
     * instead of downloaded.
     */
    suspend fun syncEpgData(context: Context, channelDao: ChannelDao, username: String, password: String) {
        syncAndMapEpg(context, channelDao, username, password)
    }
}
