package com.example.iptvplayer.ui.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.session.MediaSession

import com.example.iptvplayer.network.BulletproofStreamingEngine

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PlayerViewModel : ViewModel() {

    private var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var bandwidthMeter: DefaultBandwidthMeter? = null

    // Active session parameters
    private var currentSource: StreamSource? = null
    private var isUsingBackup = false

    // UI State indicators
    private val _uiState = MutableStateFlow<PlayerUiState>(PlayerUiState.Loading)
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    // Periodic bandwidth logging job
    private var trafficMonitorJob: Job? = null

    /**
     * Picks the initial bitrate estimate for adaptive bandwidth estimation
     * from the active network's reported downstream bandwidth.
     */
    private fun getDynamicInitialBitrate(ctx: Context): Long {
        var safeInitial = 6_000_000L // Default baseline: ~6 Mbps
        try {
            val connectivityManager =
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val network = connectivityManager?.activeNetwork
            val capabilities = connectivityManager?.getNetworkCapabilities(network)
            val downstreamKbps = capabilities?.linkDownstreamBandwidthKbps ?: 0
            if (downstreamKbps > 0) {
                // Multiplying by 1000L keeps the product in Long, so a large Kbps value cannot
                // overflow Int. For example, 25,000 Kbps becomes 25,000,000 bps, and 80% of that
                // gives 20,000,000. Anything under 20 Mbps, or an unknown value of 0, keeps the 6
                // Mbps default.
                val downstreamBps = downstreamKbps * 1000L
                if (downstreamBps >= 35_000_000L) {
                    safeInitial = 33_600_000L
                } else if (downstreamBps >= 20_000_000L) {
                    safeInitial = (downstreamBps * 0.80).toLong().coerceIn(
                        4_000_000L,
                        33_600_000L
                    ) // 80% utilization target
                }
            }
        } catch (_: Exception) {
            // Keep the default on any failure
        }
        return safeInitial
    }

    private inner class PlayerEventListener(private val context: Context) : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    _uiState.value = PlayerUiState.Loading
                }

                Player.STATE_READY -> {
                    // With no current source, the player reports live.
                    _uiState.value = PlayerUiState.Ready(currentSource?.isLive ?: true)
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // viewModelScope runs on the main thread, so state updates and player calls in the
            // handler stay on it.
            viewModelScope.launch {
                handlePlaybackFailure(context, error)
            }
        }
    }

    fun initializePlayer(context: Context) {
        // Repeated calls are no-ops, so the first context, player and session are kept.
        if (player != null) return

        val initialBitrate = getDynamicInitialBitrate(context)
        bandwidthMeter = DefaultBandwidthMeter.Builder(context)
            .setInitialBitrateEstimate(initialBitrate)
            .build()

        // Initialize the track selector with adaptive track selection
        trackSelector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory()).apply {
            setParameters(
                buildUponParameters()
                    .setForceLowestBitrate(false) // Enabled later by playback failure handling
                    .setAllowVideoMixedMimeTypeAdaptiveness(true)
                    .setExceedVideoConstraintsIfNecessary(true)
                    .build()
            )
        }

        // Buffer sizes and thresholds for the load control
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                25_000, // Minimum buffer (25 seconds)
                90_000, // Maximum buffer (90 seconds)
                1_500,  // Buffer needed to start playback
                2_000   // Buffer needed to resume after a rebuffer
            )
            .setTargetBufferBytes(128 * 1024 * 1024) // 128 MB
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()

        // Both were assigned just above, so they are non-null here.
        val engine = ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector!!)
            .setBandwidthMeter(bandwidthMeter!!)
            .setLoadControl(loadControl)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true
            )
            .build()

        // With playWhenReady set, every later prepare() starts playback without a separate play()
        // call.
        engine.playWhenReady = true
        engine.addListener(PlayerEventListener(context))

        // The player must be set before the session is built from it.
        this.player = engine

        // Create the media session for the player
        player?.let { exoPlayer ->
            mediaSession = MediaSession.Builder(context, exoPlayer)
                .setId("SyncStream_MediaSession")
                .build()
        }
    }

    fun playStream(context: Context, source: StreamSource) {
        this.currentSource = source
        this.isUsingBackup = false
        // A new stream starts at full quality again; the lowest bitrate is a step of the last one's recovery
        trackSelector?.let { it.setParameters(it.parameters.buildUpon().setForceLowestBitrate(false).build()) }
        _uiState.value = PlayerUiState.Loading

        // Start periodic bandwidth logging
        startTrafficMonitor(context)

        val mediaSource = createMediaSource(context, source.primaryUrl, source.isLive)
        player?.apply {
            // This replaces whatever was loaded. prepare() below starts loading the new source.
            setMediaSource(mediaSource)
            playlistMetadata = MediaMetadata.Builder()
                .setTitle(source.title)
                .build()
            prepare()
        }
    }

    private fun startTrafficMonitor(context: Context) {
        // Cancelling first keeps at most one monitor running.
        trafficMonitorJob?.cancel()
        trafficMonitorJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    // The delay comes first, so the first log appears 3 seconds after start.
                    // Cancellation during the delay ends the loop.
                    kotlinx.coroutines.delay(3000) // Poll network speeds every 3 seconds
                    val bitsPerSecond = bandwidthMeter?.bitrateEstimate ?: 0L
                    // The estimate is in bits per second. Dividing by 1000 gives Kbps.
                    Log.d("PlayerAgent", "Active Bandwidth Telemetry: ${bitsPerSecond / 1000} Kbps")
                } catch (e: CancellationException) {
                    break
                } catch (e: Exception) {
                    Log.e("PlayerAgent", "Telemetry monitor error: ${e.message}")
                }
            }
        }
    }

    private fun stopTrafficMonitor() {
        trafficMonitorJob?.cancel()
        trafficMonitorJob = null
    }

    /**
     * Builds a media source matching the URL's format (HLS, DASH, RTSP or progressive).
     */
    private fun createMediaSource(context: Context, url: String, isLive: Boolean): MediaSource {
        // The shared data source factory and extractors are built for each call, so a backup
        // switch gets fresh ones.
        val uri = Uri.parse(url)
        val httpDataSourceFactory = BulletproofStreamingEngine.createDataSourceFactory()
        val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)

        val extractorsFactory = BulletproofStreamingEngine.createExtractorsFactory()

        return when {
            // Checks run top to bottom and the first match wins: HLS, then DASH, then RTSP, then
            // progressive. "hls" and "dash" match anywhere in the URL.
            url.contains(".m3u8", ignoreCase = true) || url.contains("hls", ignoreCase = true) -> {
                HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true) // Accelerates initial HLS startup speeds
                    .createMediaSource(MediaItem.fromUri(uri))
            }

            url.contains(".mpd", ignoreCase = true) || url.contains("dash", ignoreCase = true) -> {
                DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri))
            }

            url.startsWith("rtsp://", ignoreCase = true) -> {
                // The RTSP factory does not take the shared data source factory.
                RtspMediaSource.Factory()
                    .setForceUseRtpTcp(true) // Force RTP over TCP
                    .createMediaSource(MediaItem.fromUri(uri))
            }

            else -> {
                ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                    .createMediaSource(MediaItem.fromUri(uri))
            }
        }
    }

    /**
     * Recovers from playback errors by switching to the backup URL,
     * then by forcing the lowest bitrate, and finally reports the error.
     */
    private fun handlePlaybackFailure(context: Context, error: PlaybackException) {
        // An error with no current source goes straight to the final state and skips recovery.
        val source = currentSource ?: run {
            _uiState.value = PlayerUiState.Error("Unknown Error", isRetryable = false)
            return
        }

        // 1. Switch to the backup URL if present and not used yet
        if (!isUsingBackup && !source.backupUrl.isNullOrEmpty()) {
            isUsingBackup = true
            // Restarted, so the backup stream is logged too
            startTrafficMonitor(context)
            _uiState.value = PlayerUiState.Loading

            player?.apply {
                setMediaSource(createMediaSource(context, source.backupUrl, source.isLive))
                prepare()
            }
            return
        }

        // 2. Force the lowest adaptive bitrate if not forced yet
        val selector = trackSelector
        // This step runs only after the backup step has been used or skipped. It runs once per
        // stream, since playStream clears forceLowestBitrate.
        if (selector != null && !selector.parameters.forceLowestBitrate) {
            selector.setParameters(
                selector.parameters.buildUpon()
                    .setForceLowestBitrate(true)
                    .build()
            )
            // After an error the player is idle, so prepare() retries the current media source
            // with the new parameters.
            player?.prepare()
            return
        }

        // 3. Report the error once all recovery steps are used up
        stopTrafficMonitor()
        // Both reported errors are non-retryable. retryPlayback is the only way back to playing.
        _uiState.value = PlayerUiState.Error(
            message = error.message ?: "Stream Unavailable",
            isRetryable = false
        )
    }

    fun retryPlayback(context: Context) {
        currentSource?.let {
            // This does nothing if no stream was ever played.
            stopTrafficMonitor()
            playStream(context, it)
        }
    }

    override fun onCleared() {
        super.onCleared()
        stopTrafficMonitor()
        // The session wraps the player, so it is released first.
        mediaSession?.release()
        mediaSession = null
        player?.release()
        player = null
    }
}
