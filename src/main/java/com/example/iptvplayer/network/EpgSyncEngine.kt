/*
 * Fetches an XMLTV guide over HTTP on the IO dispatcher and pulls out the programme titles for one
 * channel, each paired with a formatted start–stop time. The document is read as a stream in a
 * single pass. Channel elements add their ids to a set of accepted ids when a display name matches
 * the target name. Programme elements are then checked against that set and against the target id
 * or name. Titles are collected only while inside a matching programme, so a programme is matched
 * through a display name only if its channel element came earlier in the stream.
 */
package com.example.iptvplayer.network

import android.util.Xml
import com.example.iptvplayer.ui.EpgProgramEntry
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

/**
 * EpgSyncEngine
 * Downloads and parses XMLTV streams off the main UI dispatcher.
 */
class EpgSyncEngine {
    
    /**
     * Parses EPG schedules for a single targeted channel, matched by ID or display name.
     * Streams the external XMLTV document and returns at most the first six matching programmes.
     */
    suspend fun fetchLiveEpgForChannel(
        epgUrl: String,
        targetChannelId: String,
        targetChannelName: String = ""
    ): List<EpgProgramEntry> = withContext(Dispatchers.IO) {
        val epgList = mutableListOf<EpgProgramEntry>()
        // A blank URL, or both targets blank, returns an empty list without opening a connection.
        if (epgUrl.isBlank() || (targetChannelId.isBlank() && targetChannelName.isBlank())) {
            return@withContext epgList
        }

        val normalizedTargetId = ClientDisplaySanitizer.normalizeForMatching(targetChannelId)
        val normalizedTargetName = ClientDisplaySanitizer.normalizeForMatching(targetChannelName)

        var connection: HttpURLConnection? = null
        try {
            connection = URL(epgUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 15000

            val stream: InputStream = connection.inputStream
            val pullParser = Xml.newPullParser()
            pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            pullParser.setInput(stream, null)

            var eventType = pullParser.eventType
            var currentEpgChannelId: String? = null
            var currentProgramTimeStr = ""
            var matchedChannel = false

            // Accepted normalized channel ids: the target id and name at first, plus every channel
            // id whose display name matches later in the stream.
            val activePossibleIds = mutableSetOf<String>()
            if (normalizedTargetId.isNotBlank()) activePossibleIds.add(normalizedTargetId)
            if (normalizedTargetName.isNotBlank()) activePossibleIds.add(normalizedTargetName)

            // Uses the device's default time zone and a 12-hour clock, so an instant at 14:30
            // local time prints as "02:30 PM".
            val outputSdf = SimpleDateFormat("hh:mm a", Locale.US)

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Lowercased so tag names match in any case; it is null for text events, which no
                // branch handles.
                val tagName = pullParser.name?.lowercase(Locale.US)
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (tagName == "channel") {
                            currentEpgChannelId = pullParser.getAttributeValue(null, "id")
                        } else if (tagName == "display-name" && currentEpgChannelId != null && currentEpgChannelId.isNotBlank()) {
                            // nextText moves the parser to this element's end tag, so the next()
                            // at the loop's end continues after it.
                            val rawDisplayName = pullParser.nextText() ?: ""
                            val normalizedDisplayName = ClientDisplaySanitizer.normalizeForMatching(rawDisplayName)
                            if (normalizedDisplayName.isNotBlank() && normalizedTargetName.isNotBlank()) {
                                // Matches in either direction as a substring, so a display name
                                // that contains the target name, or is contained in it, both
                                // count.
                                if (normalizedDisplayName == normalizedTargetName ||
                                    normalizedDisplayName.contains(normalizedTargetName) ||
                                    normalizedTargetName.contains(normalizedDisplayName)) {
                                    activePossibleIds.add(ClientDisplaySanitizer.normalizeForMatching(currentEpgChannelId))
                                }
                            }
                        } else if (tagName == "programme") {
                            val programChIdAttr = pullParser.getAttributeValue(null, "channel")
                            val normalizedProgramChId = ClientDisplaySanitizer.normalizeForMatching(programChIdAttr)
                            // A programme matches if its normalized channel attribute is an
                            // accepted id, or if it contains the target name or the target id.
                            if (activePossibleIds.contains(normalizedProgramChId) ||
                                (normalizedTargetName.isNotBlank() && normalizedProgramChId.contains(normalizedTargetName)) ||
                                (normalizedTargetId.isNotBlank() && normalizedProgramChId.contains(normalizedTargetId))
                            ) {
                                matchedChannel = true
                                val startStr = pullParser.getAttributeValue(null, "start") ?: ""
                                val stopStr = pullParser.getAttributeValue(null, "stop") ?: ""
                                
                                // Read as the guide sync reads them: yyyyMMddHHmmss with its offset,
                                // such as " +0200", applied, or as UTC without one.
                                val startMillis = EpgSyncManager.parseXmltvTime(startStr)
                                val stopMillis = EpgSyncManager.parseXmltvTime(stopStr)
                                // This time string is kept until the next matching programme
                                // replaces it, and each title read inside this programme uses it.
                                currentProgramTimeStr = if (startMillis != null && stopMillis != null) {
                                    "${outputSdf.format(startMillis)} - ${outputSdf.format(stopMillis)}"
                                } else "--:-- - --:--"
                            }
                        } else if (matchedChannel && tagName == "title") {
                            // Every non-blank title element inside a matching programme adds an
                            // entry, so a programme with several titles adds several entries.
                            val title = pullParser.nextText()
                            if (title != null && title.isNotBlank()) {
                                epgList.add(EpgProgramEntry(currentProgramTimeStr, title))
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (tagName == "channel") {
                            // Clearing the id keeps display-name elements outside a channel
                            // element from adding ids.
                            currentEpgChannelId = null
                        } else if (tagName == "programme") {
                            // Reset so that titles of later programmes that do not match are
                            // ignored.
                            matchedChannel = false
                        }
                    }
                }
                eventType = pullParser.next()
            }
        } catch (e: Exception) {
            // Any network or parse error is only logged. The entries collected before the failure
            // are still returned.
            e.printStackTrace()
        } finally {
            // Also reached when reading or parsing throws, so the connection is always released
            connection?.disconnect()
        }
        // Every match in the whole document is collected first, and then only the first six, in
        // document order, are returned.
        epgList.take(6)
    }
}
