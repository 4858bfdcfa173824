/*
 * Drives FullscreenPlayerCanvas on a Robolectric activity with a real IptvPlayerEngine and
 * AppDatabase: live playback and channel stepping, saving and resuming a movie position, and
 * storing a favourite. The canvas is composed from the active state. Its next-channel callback
 * writes that state, so each step recomposes it for the new channel, and its close callback writes
 * null, which removes it. idleUntil steps the main looper until the player shows the expected
 * stream. The engine is released after every test.
 */
package com.example.iptvplayer.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.data.AppDatabase
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.data.PlaybackPositionManager
import com.example.iptvplayer.telemetry.IptvPlayerEngine
import com.example.iptvplayer.toggleTargetFavoriteStatus
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.PortalStandIn

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class FullscreenPlayerCanvasTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val engine = IptvPlayerEngine(activity)
    private val db = AppDatabase.getDatabase(activity)
    /**
     * The channel on screen; null means the canvas has been closed and nothing is composed.
     */
    private val active = mutableStateOf<ChannelEntity?>(null)

    /**
     * Builds a live-path channel whose stream file name is the given id; the boolean slot is false
     * where the movie row below has true.
     */
    private fun live(id: Int, name: String) =
        ChannelEntity("http://iptv-portal.example/live/demo/demo123/$id.ts", "ch$id", name, "NEWS", "", false, "", "Live TV")

    /**
     * The active state is set before setContent, so the first composition already has a channel.
     * The lambda reads active.value, so later writes from the canvas recompose it with the new
     * channel.
     */
    private fun open(channel: ChannelEntity, list: List<ChannelEntity>, onFavorite: (ChannelEntity) -> Unit = {}) {
        active.value = channel
        activity.setContent {
            active.value?.let { FullscreenPlayerCanvas(it, list, engine, onFavorite, { next -> active.value = next }, { active.value = null }) }
        }
    }

    /**
     * Moves the paused main looper on in 50 ms steps, with short real sleeps so player threads can
     * progress, for up to 30 s of wall time. On timeout it returns quietly, so each caller asserts
     * afterwards.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    // Robolectric's audio track takes the whole 20 s tone at once, so a stream can pass from ready
    // to ended within one idle step; either state means it loaded and played.
    private fun playing(url: String): Boolean = engine.getOrCreatePlayer(active.value?.isVod != true).let {
        // The player is picked by active.isVod, and a null active counts as live; matching the URI
        // as well shows that the right channel is loaded, not just any media.
        it.playbackState in listOf(Player.STATE_READY, Player.STATE_ENDED) && it.currentMediaItem?.localConfiguration?.uri.toString() == url
    }

    @Before
    fun standIn() {
        // Runs before each test, ahead of any stream being opened.
        PortalStandIn.start()
    }

    @After
    fun release() = engine.release()

    @Test
    fun liveStreamPlaysAndChannelUpDownMoveThroughTheListItOpenedWith() {
        // Only the middle entry has a guide title, so the guide line can be followed as the
        // selection moves.
        val list = listOf(live(101, "CNN HD"), live(102, "ESPN").copy(epgNowTitle = "Now: SportsCenter"), live(103, "BBC One"))
        open(list[1], list)
        idleUntil { playing(list[1].streamUrl) }
        assertTrue(playing(list[1].streamUrl))
        // The exact match shows that the guide title appears without its "Now: " prefix.
        compose.onNodeWithText("SportsCenter").assertExists()

        compose.onNodeWithText("Channel Down").performClick()
        compose.onNodeWithText("Channel Down").performClick()
        assertEquals("BBC One", active.value?.name)
        // A channel without a guide shows none, not the previous channel's
        compose.onNodeWithText("SportsCenter").assertDoesNotExist()
        // Three Ups from the last entry end on the first, so Up stops there rather than wrapping
        // round to the end of the list.
        compose.onNodeWithText("Channel Up").performClick()
        compose.onNodeWithText("Channel Up").performClick()
        compose.onNodeWithText("Channel Up").performClick()
        assertEquals("CNN HD", active.value?.name)
        idleUntil { playing(list[0].streamUrl) }
        assertTrue(playing(list[0].streamUrl))
    }

    @Test
    fun vodPositionIsSavedOnLeavingListedInRecentsAndResumed() {
        // The true flag makes playing() check the non-live player once this row is active.
        val movie = ChannelEntity("http://iptv-portal.example/movie/demo/demo123/201.mp4", "201", "Inception (2010)", "MOVIES", "", true, "", "MOVIES")
        // Opened on a live channel of a mixed list, the same player canvas switches to the movie.
        open(live(101, "CNN HD"), listOf(live(101, "CNN HD"), movie))
        // One Down from the live first entry reaches the movie, the second entry of the mixed
        // list.
        compose.onNodeWithText("Channel Down").performClick()
        compose.waitForIdle()
        idleUntil { playing(movie.streamUrl) }
        compose.mainClock.advanceTimeBy(1_000)
        // Seeks 10 s ahead, then the home glyph closes the canvas, which is the step that saves
        // the position.
        compose.onNodeWithText("10s Fast Forward").performClick()
        compose.onNodeWithText("\u2302").performClick()
        compose.onNodeWithText("10s Fast Forward").assertDoesNotExist()
        val saved = PlaybackPositionManager.getPosition(activity, movie.streamUrl)
        // The seek alone puts the position at 10 000 ms or more.
        assertTrue(saved >= 10_000)
        // Reads the recents row straight from the database on the IO dispatcher; a missing row
        // reads as 0.
        fun recent() = runBlocking(Dispatchers.IO) {
            db.query("SELECT playbackPositionMs FROM recently_watched WHERE streamUrl = ?", arrayOf(movie.streamUrl)).use { if (it.moveToFirst()) it.getLong(0) else 0L }
        }
        // The recents write runs asynchronously after closing, so the test waits until it holds
        // the saved position.
        idleUntil { recent() == saved }
        assertEquals(saved, recent())

        // Releasing drops the old player, so the reopened movie has to resume from the stored
        // position and not from a player still holding it.
        engine.release()
        open(movie, listOf(movie))
        compose.waitForIdle()
        val player = engine.getOrCreatePlayer(isLive = false)
        idleUntil { player.currentMediaItem != null }
        // A position at or past the saved one shows that playback resumed instead of starting at
        // zero.
        assertTrue(player.currentPosition >= saved)
    }

    @Test
    fun favouriteFromThePlayerIsStored() {
        val channel = live(101, "CNN HD")
        // The row is stored first, so the toggle has a stored channel to mark.
        runBlocking { db.channelDao().insertAllChannels(listOf(channel)) }
        // onFavorite launches the toggle on IO in the activity's scope, so the write completes
        // after the click returns.
        open(channel, listOf(channel)) { activity.lifecycleScope.launch(Dispatchers.IO) { toggleTargetFavoriteStatus(it, db.channelDao()) } }
        compose.onNodeWithText("\u2606").performClick()
        // Waits for the asynchronous toggle, then checks that exactly this channel became a
        // favourite.
        idleUntil { runBlocking { db.channelDao().getAllFavoritesList() }.isNotEmpty() }
        assertEquals(listOf(channel.streamUrl), runBlocking { db.channelDao().getAllFavoritesList() }.map { it.streamUrl })
    }
}
