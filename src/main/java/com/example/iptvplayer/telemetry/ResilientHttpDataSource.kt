/*
 * Wraps a media3 DefaultHttpDataSource and, on open, builds a fresh delegate for each attempt,
 * cycling through a fixed list of user-agent strings and sleeping longer after each HTTP failure.
 * The latest delegate becomes activeSource, and read, getUri, getResponseCode, close and the
 * header accessors forward to it, so they refer to the most recent open attempt. Listeners and
 * request properties are kept locally so each new delegate receives them. Response headers are
 * copied, and an Accept-Ranges value starting with a digit is rewritten to bytes.
 */
package com.example.iptvplayer.telemetry

import android.net.Uri
import android.util.Log
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import java.io.IOException
import kotlin.math.pow

/**
 * A resilient network wrapper around [HttpDataSource].
 * Retries opening with rotating User-Agent headers (like IPTVSmartersPlayer, VLC, ExoPlayer)
 * and normalizes numeric Accept-Ranges headers on the fly.
 */
class ResilientHttpDataSource(private val maxRetries: Int) : HttpDataSource {

    private val userAgents = listOf(
        "IPTVSmartersPlayer",
        "VLC/3.0.18 LibVLC/3.0.18",
        "ExoPlayerLib/2.18.1",
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
    )

    /**
     * Built eagerly with the first user agent, so forwarding calls and setters have a target
     * before open is first called.
     */
    private var activeSource: HttpDataSource = buildSource(userAgents[0])

    // Listeners and request properties given before open, handed to each source open builds
    private val transferListeners = mutableListOf<TransferListener>()
    private val requestProperties = mutableMapOf<String, String>()

    /**
     * Each call creates an independent delegate with a 15 s connect timeout and a 20 s read
     * timeout; the user agent is set through setUserAgent and also as a default header.
     */
    private fun buildSource(ua: String): HttpDataSource {
        return DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15000)
            .setReadTimeoutMs(20000)
            .setUserAgent(ua)
            .setDefaultRequestProperties(
                mapOf(
                    "Accept" to "*/*",
                    "User-Agent" to ua
                )
            )
            .createDataSource()
    }

    /**
     * Runs up to maxRetries + 1 attempts; with the factory default of 5 that is six, using user
     * agents 0, 1, 2, 3, 0 and 1.
     */
    override fun open(dataSpec: DataSpec): Long {
        var lastException: IOException? = null

        for (attempt in 0..maxRetries) {
            val currentUA = userAgents[attempt % userAgents.size]
            val nextSource = buildSource(currentUA)
            // Replayed onto each new delegate so that listeners and caller-set properties apply to
            // this attempt's request.
            transferListeners.forEach { nextSource.addTransferListener(it) }
            requestProperties.forEach { (name, value) -> nextSource.setRequestProperty(name, value) }
            activeSource = nextSource

            try {
                return nextSource.open(dataSpec)
            } catch (e: HttpDataSource.InvalidResponseCodeException) {
                lastException = e
                Log.w("ResilientHttpSource", "HTTP ${e.responseCode} on attempt $attempt for ${dataSpec.uri}. Trying UA: $currentUA")
                
                // On the last attempt the exception is rethrown at once, so no delay follows the
                // final failure.
                if (attempt >= maxRetries) {
                    throw e
                }
                // Delay grows 1.5 times per attempt: attempt 0 waits 375 ms, attempt 1 waits 562
                // ms and attempt 4 waits 1898 ms, blocking the calling thread.
                val delayMs = (250 * 1.5.pow((attempt + 1).toDouble())).toLong()
                Thread.sleep(delayMs)
            } catch (e: HttpDataSource.HttpDataSourceException) {
                lastException = e
                if (attempt >= maxRetries) {
                    throw e
                }
                val delayMs = (250 * 1.5.pow((attempt + 1).toDouble())).toLong()
                Thread.sleep(delayMs)
            } catch (e: IOException) {
                // Any other IOException is not retried and propagates from the attempt where it
                // occurs.
                throw e
            }
        }
        // Reached only when maxRetries is negative, because the loop then never runs and
        // lastException stays null.
        throw lastException ?: IOException("Stream connection failed after maximum retries")
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        return activeSource.read(buffer, offset, length)
    }

    override fun getUri(): Uri? {
        return activeSource.getUri()
    }

    /**
     * Builds a new map on every call and leaves the delegate's own headers unchanged.
     */
    override fun getResponseHeaders(): Map<String, List<String>> {
        val original = activeSource.getResponseHeaders()
        val normalized = original.toMutableMap()

        // Normalize numeric 'Accept-Ranges' values (e.g. '0') to 'Accept-Ranges: bytes'
        val acceptRanges = original["Accept-Ranges"] ?: original["accept-ranges"]
        if (!acceptRanges.isNullOrEmpty()) {
            // The values bytes and none pass; any other value beginning with a digit, such as "0"
            // or "1024", marks the header for rewriting.
            val isMisReported = acceptRanges.any { it != "bytes" && it != "none" && it.matches(Regex("\\d.*")) }
            if (isMisReported) {
                Log.d("ResilientHttpSource", "Normalizing Accept-Ranges: $acceptRanges -> [bytes]")
                // Both spellings are set, so a lookup under either key returns [bytes].
                normalized["Accept-Ranges"] = listOf("bytes")
                normalized["accept-ranges"] = listOf("bytes")
            }
        }
        return normalized
    }

    override fun getResponseCode(): Int {
        return activeSource.getResponseCode()
    }

    override fun close() {
        activeSource.close()
    }

    override fun addTransferListener(transferListener: TransferListener) {
        // Stored for later delegates and also added to the current one; the list does not check
        // for duplicates.
        transferListeners.add(transferListener)
        activeSource.addTransferListener(transferListener)
    }

    override fun setRequestProperty(name: String, value: String) {
        // Setting the same name again overwrites the stored value, so later delegates get only the
        // last value.
        requestProperties[name] = value
        activeSource.setRequestProperty(name, value)
    }

    override fun clearRequestProperty(name: String) {
        requestProperties.remove(name)
        activeSource.clearRequestProperty(name)
    }

    override fun clearAllRequestProperties() {
        requestProperties.clear()
        activeSource.clearAllRequestProperties()
    }
}
