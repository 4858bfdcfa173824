/*
 * Covers three telemetry parts. TrafficStatsMonitor turns received-byte counts into throughput
 * events and a throttle warning. RealSystemTelemetryProvider builds a snapshot from
 * StreamTelemetryTracker's counters and the active network's transport. AudioTrackOptimizer picks
 * an audio track from the packet loss. The class-level Config puts GrowingTrafficStats in place of
 * TrafficStats for every test here. The tracker's counters are global, so the snapshot test sets
 * all three before it reads.
 */
package com.example.iptvplayer.telemetry

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.TrafficStats
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(AndroidJUnit4::class)
@Config(shadows = [SystemTelemetryTest.GrowingTrafficStats::class])
class SystemTelemetryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** This app's received bytes, 10,000 more at each reading: Robolectric keeps no per-UID counters. */
    @Implements(TrafficStats::class)
    class GrowingTrafficStats {
        companion object {
            /**
             * Kept in the companion, so the count runs on across readings and never resets. Two
             * readings always differ by exactly 10,000 bytes.
             */
            private var rxBytes = 0L

            @JvmStatic
            @Implementation
            @Synchronized
            fun getUidRxBytes(uid: Int): Long { rxBytes += 10_000; return rxBytes }
        }
    }

    @Test
    fun throughputComesFromTheReceivedBytesAndASlowLinkWarns() = runBlocking {
        val events = mutableListOf<NetworkTelemetryEvent>()
        // The monitor is handed the test's runBlocking scope.
        val monitor = TrafficStatsMonitor(this)
        // UNDISPATCHED runs the collector up to its first suspension at once, so it is subscribed
        // before the first sample is taken.
        val collector = launch(start = CoroutineStart.UNDISPATCHED) { monitor.telemetryEvents.collect { events += it } }
        monitor.startMonitoring(samplingMs = 100)
        // Waits for two events, failing after 10 s.
        withTimeout(10_000) { while (events.size < 2) delay(20) }
        monitor.stopMonitoring()
        // Cancelling the collector lets runBlocking return. Without it, the collect call would
        // keep the test open.
        collector.cancel()
        // 80 kbit in at least 0.1 s: at most 800 kbps, under the 900 kbps floor.
        assertTrue(events[0].toString(), (events[0] as NetworkTelemetryEvent.ThroughputMetrics).kbps in 1..800)
        // The second event is the warning that follows the low throughput.
        assertEquals(NetworkTelemetryEvent.CriticalThrottleWarning, events[1])
    }

    @Test
    fun theSnapshotTakesTheTrackersLossAndLatencyAndTheWiredLink() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // Capabilities carrying an Ethernet transport are registered for the active network, so
        // the snapshot sees a wired link.
        val wired = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wired)
        StreamTelemetryTracker.totalChunks = 200
        // 3 dropped out of 200 chunks gives 3 / 200 × 100 = 1.5 percent.
        StreamTelemetryTracker.droppedChunks = 3
        StreamTelemetryTracker.lastChunkLatency = 40L

        val snapshot = RealSystemTelemetryProvider.getLiveSnapshot(context)
        assertEquals(1.5, snapshot.packetDropRatePercent, 1e-9)
        assertEquals(40L, snapshot.latencyMs)
        // A wired link is reported as gigabit, with a link speed of 1000 Mbps.
        assertEquals("Gigabit Ethernet (1000M)" to 1000, snapshot.networkType to snapshot.linkSpeedMbps)
    }

    @Test
    fun heavyLossPicksTheLowestBitrateStereoAudioTrack() {
        val player = ExoPlayer.Builder(context).build()
        // Three AAC formats: index 0 is 6 channels at 64 kbps, index 1 is stereo at 256 kbps, and
        // index 2 is stereo at 96 kbps.
        val group = TrackGroup(*listOf(6 to 64_000, 2 to 256_000, 2 to 96_000).map { (channels, bitrate) ->
            Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setChannelCount(channels).setAverageBitrate(bitrate).build()
        }.toTypedArray())
        // All three tracks are marked as handled and none as selected, in a group that is not
        // adaptive.
        val tracks = Tracks(listOf(Tracks.Group(group, false, IntArray(3) { C.FORMAT_HANDLED }, BooleanArray(3))))

        AudioTrackOptimizer(player).optimizeAudioTracks(tracks, packetLossRate = 0.15)
        // At 15% loss, no override is set.
        assertTrue(player.trackSelectionParameters.overrides.isEmpty())
        AudioTrackOptimizer(player).optimizeAudioTracks(tracks, packetLossRate = 0.2)
        // At 20% loss, the override picks index 2, the cheapest stereo track. The 6-channel track
        // is cheaper still, but it is passed over.
        assertEquals(listOf(2), player.trackSelectionParameters.overrides.getValue(group).trackIndices)
        player.release()
    }
}
