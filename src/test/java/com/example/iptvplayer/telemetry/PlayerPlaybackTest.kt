package com.example.iptvplayer.telemetry

import android.content.Context
import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.ui.player.PlayerUiState
import com.example.iptvplayer.ui.player.PlayerViewModel
import com.example.iptvplayer.ui.player.StreamSource
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PlayerPlaybackTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/good.wav") { ex ->
            val body = wav()
            ex.sendResponseHeaders(200, if (ex.requestMethod == "HEAD") -1 else body.size.toLong())
            if (ex.requestMethod != "HEAD") ex.responseBody.write(body)
            ex.close()
        }
        createContext("/junk.bin") { ex ->
            val body = ByteArray(4096) { 0x55 }
            ex.sendResponseHeaders(200, if (ex.requestMethod == "HEAD") -1 else body.size.toLong())
            if (ex.requestMethod != "HEAD") ex.responseBody.write(body)
            ex.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    private fun wav(): ByteArray {
        val pcm = ByteArray(44100 * 2 * 4)
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            fun le32(v: Int) = writeInt(Integer.reverseBytes(v))
            fun le16(v: Int) = writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            writeBytes("RIFF"); le32(36 + pcm.size); writeBytes("WAVEfmt "); le32(16); le16(1); le16(1)
            le32(44100); le32(88200); le16(2); le16(16); writeBytes("data"); le32(pcm.size); write(pcm)
        }
        return out.toByteArray()
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun engineStreamReachesReadyAndAFailedOneEndsInTheErrorPath() {
        val engine = IptvPlayerEngine(context)
        engine.loadStream("$base/good.wav", isLive = false)
        val player = engine.getOrCreatePlayer(isLive = false)
        idleUntil { player.playbackState == Player.STATE_READY }
        assertEquals(Player.STATE_READY, player.playbackState)

        var error: PlaybackException? = null
        player.addListener(object : Player.Listener {
            override fun onPlayerError(e: PlaybackException) { error = e }
        })
        engine.loadStream("$base/junk.bin", isLive = false)
        idleUntil { error != null }
        assertEquals(PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED, error?.errorCode)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        engine.loadStream("$base/good.wav", isLive = false)
        idleUntil { player.playbackState == Player.STATE_READY }
        assertEquals(Player.STATE_READY, player.playbackState)
        engine.release()
    }

    @Test
    fun viewModelRecoversOnTheBackupUrl() {
        val vm = PlayerViewModel()
        vm.initializePlayer(context)
        vm.playStream(context, StreamSource("$base/junk.bin", backupUrl = "$base/good.wav", isLive = false))
        idleUntil { vm.uiState.value is PlayerUiState.Ready }
        assertEquals(PlayerUiState.Ready(false), vm.uiState.value)
    }
}
