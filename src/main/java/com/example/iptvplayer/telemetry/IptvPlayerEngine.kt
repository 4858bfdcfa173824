/*
 * Wraps a single Media3 ExoPlayer for live and on-demand streams and loads URLs into it. A caller
 * hands a URL to loadStream (or to initializePipeline), which checks it, gets or creates a player
 * tuned for live or on-demand buffering, and launches a main-thread coroutine. That coroutine
 * resolves redirects with a HEAD request on the IO dispatcher and then sets and prepares the media
 * source. A listener on the player arms a 4-second watchdog whenever playback buffers, and the
 * watchdog re-prepares the player if buffering is still going on. The player, its MediaSession,
 * the load job and the watchdog are shared state that release() tears down, and the next load
 * builds them again.
 */
package com.example.iptvplayer.telemetry

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.session.MediaSession

import com.example.iptvplayer.network.BulletproofStreamingEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Request

class IptvPlayerEngine(private val context: Context) {

    private val FALLBACK_SAMPLE_URL = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"

    /**
     * Dynamic Initial Bitrate Calculator:
     * Estimates the initial bandwidth from the active network's reported downstream capacity,
     * falling back to a default when it is unknown or slow.
     */
    private fun getDynamicInitialBitrate(ctx: Context): Long {
        // Links whose downstream capacity is unknown, zero or under 20 Mbps keep this value,
        // because only the two branches below overwrite it.
        var calculatedInitialBitrate = 6_000_000L // Default starting estimate of 6 Mbps
        try {
            // A failed lookup or a missing service makes every later step yield null, so the
            // bandwidth becomes 0 and the default stays.
            val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val activeNetwork = connectivityManager?.activeNetwork
            val capabilities = connectivityManager?.getNetworkCapabilities(activeNetwork)
            val linkDownstreamBandwidthKbps = capabilities?.linkDownstreamBandwidthKbps ?: 0
            
            if (linkDownstreamBandwidthKbps > 0) {
                // Convert to bps; mid-range links use 80% of measured capacity, clamped to a safe range
                val estimatedBps = linkDownstreamBandwidthKbps * 1000L
                // Fast networks (>= 35 Mbps) start at the top estimate
                if (estimatedBps >= 35_000_000L) {
                    calculatedInitialBitrate = 33_600_000L
                } else if (estimatedBps >= 20_000_000L) {
                    // For example, 25,000 kbps becomes 25,000,000 bps, and 80% of that is
                    // 20,000,000 bps, which lies inside the clamp and is used as is.
                    calculatedInitialBitrate = (estimatedBps * 0.8).toLong().coerceIn(4_000_000L, 33_600_000L)
                }
            }
        } catch (e: Exception) {
            // Keep the default estimate
        }
        return calculatedInitialBitrate
    }

    /**
     * The player is null until getOrCreatePlayer runs and again after release or a switch between
     * live and on-demand mode.
     */
    private var player: ExoPlayer? = null
    /**
     * This records the mode the current player was built for and is null after a mode-switch
     * teardown. The mode check in getOrCreatePlayer only reads it while a player exists, so a
     * stale value left after release() has no effect.
     */
    private var currentPlayerIsLive: Boolean? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var mediaSession: MediaSession? = null
    /**
     * The scope runs on the main thread, so the player calls inside loadJob happen on the main
     * thread as well.
     */
    private val engineScope = CoroutineScope(Dispatchers.Main)
    private var loadJob: Job? = null

    // Health Monitor
    private val watchdogHandler = Handler(Looper.getMainLooper())
    /**
     * This holds the pending hang check so that stopWatchdog can remove it before it fires.
     */
    private var watchdogRunnable: Runnable? = null
    /**
     * The URL as passed to the player before redirect resolution. It lets loadStream skip
     * reloading a stream that is already active, and a playback error clears it so the same URL
     * can be loaded again.
     */
    private var currentLoadedUrl: String? = null
    /**
     * This makes sure each player instance gets only one listener. It is reset whenever the player
     * is released, so a new player gets its own listener.
     */
    private var errorListenerAttached = false

    /**
     * Returns the ExoPlayer for the given mode, creating it with a configured LoadControl,
     * track selector, bandwidth meter and renderers factory when needed.
     */
    fun getOrCreatePlayer(isLive: Boolean = true): ExoPlayer {
        // A player built for the other mode is torn down completely here, because its LoadControl
        // buffer sizes are fixed when it is built. Dropping it lets the code below rebuild one for
        // the requested mode.
        if (player != null && currentPlayerIsLive != isLive) {
            player?.stop()
            player?.clearMediaItems()
            mediaSession?.release()
            mediaSession = null
            player?.release()
            player = null
            errorListenerAttached = false
            currentPlayerIsLive = null
        }

        player?.let { return it }

        // Bandwidth meter seeded with the dynamic initial bitrate
        val dynamicInitialBitrate = getDynamicInitialBitrate(context)
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context)
            .setInitialBitrateEstimate(dynamicInitialBitrate)
            .build()

        // Adaptive track selector allowed to exceed renderer and video constraints
        val selector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory()).apply {
            // The selector may pick tracks beyond what the device reports it can render or beyond
            // the video limits. It can also adapt across different video mime types and is not
            // forced to the lowest bitrate.
            parameters = buildUponParameters()
                .setExceedRendererCapabilitiesIfNecessary(true)
                .setExceedVideoConstraintsIfNecessary(true)
                .setAllowVideoMixedMimeTypeAdaptiveness(true)
                .setForceLowestBitrate(false)
                .build()
        }
        // The selector is kept so loadStream can re-enable video tracks on later loads.
        this.trackSelector = selector

        // Aggressive Adaptive LoadControl
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                if (isLive) 2500 else 15000,
                if (isLive) 20000 else 120000,
                if (isLive) 500 else 1000,
                if (isLive) 1000 else 2000
            )
            .setTargetBufferBytes(if (isLive) 64 * 1024 * 1024 else 256 * 1024 * 1024)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        // Codec selector returning the device's decoders for the mime type
        val mediaCodecSelector = object : MediaCodecSelector {
            // This returns whatever MediaCodecUtil lists for the mime type, in its order. An empty
            // result is swapped for a fresh empty mutable list.
            override fun getDecoderInfos(
                mimeType: String,
                requiresTunneledDecoder: Boolean,
                requiresSecureDecoder: Boolean
            ): MutableList<MediaCodecInfo> {
                val decoderInfos = MediaCodecUtil.getDecoderInfos(mimeType, requiresTunneledDecoder, requiresSecureDecoder)
                return if (decoderInfos.isEmpty()) mutableListOf() else decoderInfos
            }
        }

        val renderersFactory = DefaultRenderersFactory(context)
            .setMediaCodecSelector(mediaCodecSelector)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            .setEnableDecoderFallback(true)

        // The true flag passed with the audio attributes lets the player handle audio focus
        // itself.
        val exoPlayer = ExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(selector)
            .setBandwidthMeter(bandwidthMeter)
            .setLoadControl(loadControl)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true
            )
            .build()

        player = exoPlayer
        
        // The current time in the session id gives each new session its own id across rebuilds.
        mediaSession = MediaSession.Builder(context, exoPlayer)
            .setId("SyncStream_MediaSession_${System.currentTimeMillis()}")
            .build()

        currentPlayerIsLive = isLive
        return exoPlayer
    }

    /**
     * The audio session of the current player; a live player is created when there is none yet. A new
     * player gets its session on the playback thread, so until that lands one is generated and set here.
     */
    val audioSessionId: Int get() {
        val exo = player ?: getOrCreatePlayer()
        // A new player may still report UNSET here. In that case a fresh id is generated and set,
        // so callers never receive the UNSET value.
        if (exo.audioSessionId == C.AUDIO_SESSION_ID_UNSET) exo.setAudioSessionId(Util.generateAudioSessionIdV21(context))
        return exo.audioSessionId
    }

    fun initializePipeline(streamType: String, streamUrl: String): ExoPlayer {
        // Any stream type other than "LIVE", compared without regard to case, is treated as
        // on-demand.
        val isLive = streamType.equals("LIVE", ignoreCase = true)
        loadStream(streamUrl, isLive, 0L)
        // loadStream has already created or reused the player for this mode, so this call returns
        // that same instance.
        return getOrCreatePlayer(isLive)
    }

    fun loadStream(primaryUrl: String, isLive: Boolean = true, startPositionMs: Long = 0L) {
        val rawUrl = if (primaryUrl.isNotBlank() && (primaryUrl.startsWith("http://") || primaryUrl.startsWith("https://")) && primaryUrl.length > 12) {
            primaryUrl.trimEnd('/')
        } else {
            FALLBACK_SAMPLE_URL
        }

        // A reload is skipped only when the same URL is already on a player that is buffering or
        // ready. An idle or ended player, for example after an error, loads the URL again.
        if (currentLoadedUrl == rawUrl && player != null && player?.playbackState != Player.STATE_IDLE && player?.playbackState != Player.STATE_ENDED) {
            Log.d("SyncStreamPlayer", "Stream $rawUrl already active. Skipping.")
            return
        }

        stopWatchdog()
        // Cancelling the previous job stops an earlier load from setting its source after this
        // newer one.
        loadJob?.cancel()
        currentLoadedUrl = rawUrl

        val exo = getOrCreatePlayer(isLive)
        
        // Video may have been disabled on the selector, so it is enabled again for every new load.
        trackSelector?.let { selector ->
            selector.parameters = selector.buildUponParameters()
                .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, false)
                .build()
        }

        if (!errorListenerAttached) {
            errorListenerAttached = true
            exo.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        // Each entry into buffering restarts the 4-second timer, and reaching
                        // ready or ended cancels it.
                        Player.STATE_BUFFERING -> startWatchdog(exo)
                        Player.STATE_READY, Player.STATE_ENDED -> stopWatchdog()
                    }
                }
                override fun onPlayerError(error: PlaybackException) {
                    stopWatchdog()
                    Log.e("SyncStreamPlayer", "Playback error on $rawUrl: ${error.message}", error)
                    // Clearing the URL and stopping the player (which makes it idle) lets a later
                    // loadStream with the same URL run the full load again.
                    currentLoadedUrl = null // Allow retry
                    exo.stop()
                }
            })
        }

        loadJob = engineScope.launch {
            val resolvedUrl = withContext(Dispatchers.IO) {
                resolveRedirect(rawUrl)
            }
            Log.d("SyncStreamPlayer", "Playing via TS-PE Engine: $rawUrl -> $resolvedUrl | live=$isLive | startPos=$startPositionMs")

            val dataSourceFactory = BulletproofStreamingEngine.createDataSourceFactory()
            val extractorsFactory = BulletproofStreamingEngine.createExtractorsFactory()
            val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory)

            val mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(resolvedUrl)))

            // The player is stopped and emptied before the new source is set, so nothing from the
            // previous stream stays in its playlist.
            exo.stop()
            exo.clearMediaItems()
            exo.setMediaSource(mediaSource)
            
            // Resume from the requested start position
            if (startPositionMs > 1000L) {
                // The seek happens before prepare, so loading starts at that position. Positions
                // of 1000 ms or less start from the default position.
                exo.seekTo(startPositionMs)
            }
            
            exo.prepare()
            exo.playWhenReady = true
        }
    }

    private fun startWatchdog(exo: ExoPlayer) {
        stopWatchdog()
        watchdogRunnable = Runnable {
            // The check fires only if the player is still buffering 4000 ms after the timer was
            // armed. It then calls prepare() to restart loading, and any other state is left
            // alone.
            if (exo.playbackState == Player.STATE_BUFFERING) {
                Log.w("SyncStreamPlayer", "⚡ TS-PE Watchdog Heartbeat: 4s buffer hang detected. Warm re-initializing stream...")
                exo.prepare()
            }
        }.also { watchdogHandler.postDelayed(it, 4000L) }
    }

    private fun stopWatchdog() {
        watchdogRunnable?.let { watchdogHandler.removeCallbacks(it) }
        watchdogRunnable = null
    }

    /**
     * A HEAD request through the shared OkHttp client returns the URL of the last request made.
     * That URL differs from the input only if the client followed redirects, and any exception
     * returns the input unchanged.
     */
    private fun resolveRedirect(url: String): String {
        return try {
            val request = Request.Builder()
                .url(url)
                .head()
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 9; Amazon AFTS Build/PS7233; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/67.0.3396.87 Safari/537.36 AmazonWebAppPlatform/1.0,1.0")
                .build()
            val response = BulletproofStreamingEngine.okHttpClient.newCall(request).execute()
            val finalUrl = response.request.url.toString()
            // Only the resolved URL is needed, so the response is closed without reading a body.
            response.close()
            finalUrl
        } catch (e: Exception) {
            url
        }
    }

    fun releasePlayer() {
        release()
    }

    /**
     * The watchdog and load job are stopped before the player is released, so neither can act on a
     * released player. Clearing the URL and the listener flag makes the next loadStream build a
     * new player and attach a fresh listener to it.
     */
    fun release() {
        stopWatchdog()
        loadJob?.cancel()
        player?.stop()
        player?.clearMediaItems()
        mediaSession?.release()
        mediaSession = null
        player?.release()
        player = null
        errorListenerAttached = false
        currentLoadedUrl = null
    }
}
