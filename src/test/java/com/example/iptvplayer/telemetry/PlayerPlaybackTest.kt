/*
 * Checks that a failing stream ends on IptvPlayerEngine's error path and that PlayerViewModel
 * recovers on a backup URL. The portal serves the stream as WAV, so the .ts path plays while the
 * .m3u8 path of the same stream fails to parse. idleUntil polls a condition and advances the main
 * looper in 20 ms steps for at most 30 s of wall time. The player reports its state through that
 * looper, so no condition could change without it.
 */
package com.example.iptvplayer.telemetry

import android.content.Context
import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.ui.player.PlayerUiState
import com.example.iptvplayer.ui.player.PlayerViewModel
import com.example.iptvplayer.ui.player.StreamSource
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.PortalStandIn

@RunWith(AndroidJUnit4::class)
class PlayerPlaybackTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    // The portal serves its streams as WAV: asked for as HLS, the same stream fails to parse.
    private val stream = "http://iptv-portal.example/live/demo/demo123/101.ts"
    private val failingStream = "http://iptv-portal.example/live/demo/demo123/101.m3u8"

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @Before
    fun standIn() {
        PortalStandIn.start()
    }

    @Test
    fun aStreamThatFailsEndsInTheEnginesErrorPath() {
        val engine = IptvPlayerEngine(context)
        // Asking for a live player creates it here, so the listener is attached before any stream
        // loads.
        val player = engine.getOrCreatePlayer(isLive = true)
        var error: PlaybackException? = null
        player.addListener(object : Player.Listener {
            override fun onPlayerError(e: PlaybackException) { error = e }
        })
        // Loading the .m3u8 path routes the WAV body to the HLS parser.
        engine.loadStream(failingStream)
        idleUntil { error != null }
        // The failure surfaces as a malformed manifest, and the player is left idle, not
        // buffering.
        assertEquals(PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED, error?.errorCode)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        engine.release()
    }

    @Test
    fun viewModelRecoversOnTheBackupUrl() {
        val vm = PlayerViewModel()
        // The view model needs its player created before playStream is called.
        vm.initializePlayer(context)
        // A stream whose backup fails too ends at the lowest bitrate, which the next stream drops again
        vm.playStream(context, StreamSource(failingStream, backupUrl = failingStream))
        idleUntil { vm.uiState.value is PlayerUiState.Error }
        // trackSelector is private, so reflection reads it to inspect the fallback setting.
        val selector = PlayerViewModel::class.java.getDeclaredField("trackSelector").apply { isAccessible = true }.get(vm) as DefaultTrackSelector
        // With both the primary and the backup failing, the view model has forced the lowest
        // bitrate.
        assertTrue(selector.parameters.forceLowestBitrate)
        vm.playStream(context, StreamSource(failingStream, backupUrl = stream))
        // Starting a new stream clears the forced setting at once, before any playback happens.
        assertFalse(selector.parameters.forceLowestBitrate)
        idleUntil { vm.uiState.value is PlayerUiState.Ready }
        // The primary fails again and the backup plays, so the state settles on Ready with isLive
        // true.
        assertEquals(PlayerUiState.Ready(isLive = true), vm.uiState.value)
    }
}
