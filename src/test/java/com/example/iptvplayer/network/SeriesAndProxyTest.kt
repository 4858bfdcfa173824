/*
 * Exercises two network paths against the portal started by PortalStandIn. The first fetches a
 * series' seasons and plays one episode's URL in ExoPlayer. The second relays stream bytes through
 * QuantumStreamProxyServer and checks that a refusal is passed on. The series fetch takes its user
 * and password from the sync_stream_prefs file, so they must be stored before the call.
 */
package com.example.iptvplayer.network

import android.content.Context
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.data.ChannelEntity
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.PortalStandIn

@RunWith(AndroidJUnit4::class)
class SeriesAndProxyTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun standIn() {
        PortalStandIn.start()
    }

    @Test
    fun seriesInfoGivesSeasonsWithPlayableEpisodes() {
        // commit writes synchronously, so the credentials are in place before the fetch reads
        // them.
        context.getSharedPreferences("sync_stream_prefs", Context.MODE_PRIVATE).edit()
            .putString("saved_username", "demo").putString("saved_password", "demo123").commit()
        // A series row as the Xtream API ingest stores it: its series_id is the channel ID.
        val series = ChannelEntity("http://iptv.example/series/demo/demo123/301.mp4", "301", "Breaking Bad", "SERIES", "", true, "", "SERIES", isSeries = true)

        // The fetch is a suspend call, and runBlocking holds the test until it returns the
        // seasons.
        val seasons = runBlocking { XtreamSeriesFetcher.fetchSeriesDetails(context, series) }

        // The portal gives two seasons with three episodes each.
        assertEquals(listOf("Season 1" to 3, "Season 2" to 3), seasons.map { it.seasonName to it.episodes.size })
        val episode = seasons[1].episodes[0]
        assertEquals(1, episode.episodeNumber)
        // Episode titles join the series name with two-digit season and episode numbers.
        assertEquals("Breaking Bad S02 E01", episode.title)
        val player = ExoPlayer.Builder(context).build()
        player.setMediaItem(MediaItem.fromUri(episode.channelEntity.streamUrl))
        player.prepare()
        // Ready, or already ended: Robolectric's audio track takes the whole tone at once
        val played = listOf(Player.STATE_READY, Player.STATE_ENDED)
        // Polls for up to 300 rounds, each a 10 ms sleep plus 10 ms of main-looper time, so the
        // player's posted messages get to run.
        repeat(300) {
            if (player.playbackState !in played) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            }
        }
        assertTrue(player.playbackState in played)
        player.release()
    }

    @Test
    fun proxyRelaysTheStreamBytes() {
        val stream = "http://iptv-portal.example/live/demo/demo123/101.ts"
        // The proxy URL is read in full and must equal the direct read byte for byte.
        val relayed = URL(QuantumStreamProxyServer.getProxyUrl(stream)).readBytes()
        assertArrayEquals(URL(stream).readBytes(), relayed)
        // A stream the portal refuses on both tries reaches the player as refused
        val refused = URL(QuantumStreamProxyServer.getProxyUrl("http://iptv-portal.example/live/demo/demo123/999.ts")).openConnection() as HttpURLConnection
        // The proxy passes the portal's 404 status on to the client.
        assertEquals(404, refused.responseCode)
    }
}
