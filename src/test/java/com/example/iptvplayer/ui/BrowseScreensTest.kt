/*
 * Renders the browse screens from an in-memory Room database that starts with six rows: three
 * live, two movies and one series. show() hosts a composable in a Robolectric activity and feeds
 * it the DAO's flow, so favourite and recent changes written through the DAO redraw the screen.
 * Each test clicks through the screen by text or content description, then checks the callbacks it
 * recorded and what the DAO stores. The series tests store portal credentials first, because the
 * detail screen asks the portal for seasons and episodes.
 */
package com.example.iptvplayer.ui

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.data.AppDatabase
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.toggleFavoriteStatus
import com.example.iptvplayer.toggleTargetFavoriteStatus
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import stubs.PortalStandIn

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class BrowseScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * allowMainThreadQueries lets the runBlocking DAO calls run on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.channelDao()

    /**
     * The stream URL combines the name's length and the name, so each row's URL, which the
     * favourite and recent updates go by, is distinct.
     */
    private fun row(name: String, group: String, isVod: Boolean = false, isSeries: Boolean = false) =
        ChannelEntity("http://iptv.example/${name.length}/$name", "", name, group, "", isVod, "", group, isSeries = isSeries)

    private val rows = listOf(
        row("CNN", "US| NEWS"), row("ESPN", "US| SPORTS"), row("BBC One", "UK| ENTERTAINMENT"),
        row("Inception", "MOVIES", isVod = true), row("Paddington", "MOVIES KIDS", isVod = true),
        row("Dark", "SERIES", isVod = true, isSeries = true)
    )

    init {
        // JUnit creates a new instance for each test, so every test starts from the same six rows.
        runBlocking { dao.insertAllChannels(rows) }
    }

    private fun show(content: @Composable (List<ChannelEntity>) -> Unit) {
        // The rows are there from the first frame: Room's own emission comes on its executor, which the rule does not wait for.
        val stored = runBlocking { dao.getAllChannelsFlow().first() }
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // collectAsState starts from the stored list, and later DAO writes flow in as new
            // values.
            content(dao.getAllChannelsFlow().collectAsState(stored).value)
        }
    }

    private fun loginToPortal() {
        PortalStandIn.start()
        // Saved as the same keys the series fetch reads, and committed so they are in place before
        // the screen asks.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("sync_stream_prefs", Context.MODE_PRIVATE).edit()
            .putString("saved_username", "demo").putString("saved_password", "demo123").commit()
    }

    /**
     * Passes only when the portal answers the URL with 200.
     */
    private fun assertServed(url: String) = assertEquals(200, (URL(url).openConnection() as HttpURLConnection).responseCode)

    @After
    fun close() = db.close()

    @Test
    fun directoryFiltersBySearchAndCategoryOpensAChannelAndStoresAStar() {
        val opened = mutableListOf<String>()
        var back = 0
        show { channels ->
            AdaptiveChannelDirectoryScreen(channels, { opened += it.name }, { runBlocking { toggleTargetFavoriteStatus(it, dao) } }, { back++ })
        }
        // Only the three live rows are counted here.
        compose.onNodeWithText("3 LIVE CHANNELS LOADED").assertExists()
        // The sports category leaves a single channel.
        compose.onNodeWithText("LIVE SPORTS").performClick()
        compose.onNodeWithText("1 LIVE CHANNELS LOADED").assertExists()
        // Matched as a substring because the tile's text holds more than the bare name.
        compose.onNodeWithText("ESPN SportsCenter", substring = true).performClick()
        compose.onNodeWithText("ALL CHANNELS").performClick()
        // The lower-case "bbc" finds a mixed-case name.
        compose.onNode(hasSetTextAction()).performTextInput("bbc")
        compose.onNodeWithText("1 LIVE CHANNELS LOADED").assertExists()
        // Only one tile is left, so there is a single Favorite icon to tap.
        compose.onNodeWithContentDescription("Favorite").performClick()
        // Lets the favourite write and the redraw settle before the back tap.
        compose.waitForIdle()
        compose.onNodeWithText("Back to Main Hub").performClick()

        assertEquals(listOf("ESPN"), opened)
        assertEquals(listOf("BBC One"), runBlocking { dao.getAllFavoritesList() }.map { it.name })
        assertEquals(1, back)
    }

    @Test
    fun genreChipsFilterTheGridAndRecentListsPlayedVod() {
        // Playing a VOD marks its row recent (AppNavHost.kt, playChannelStream)
        runBlocking { dao.updateRecentStatus(rows[4].streamUrl, true) }
        val picked = mutableListOf<String>()
        show { channels -> MoviesAndSeriesScreen(channels, {}, { picked += it.name }) }
        // The opening view counts one item, the recently played movie. "ALL MOVIES" later counts
        // two, which leaves out the series.
        compose.onNodeWithText("1 VOD & SHOWS LOADED").assertExists()
        compose.onNodeWithText("Paddington").performClick()
        // The "TV SHOWS" tab is where the series row appears.
        compose.onNodeWithText("TV SHOWS").performClick()
        compose.onNodeWithText("Dark").performClick()
        compose.onNodeWithText("ALL MOVIES").performClick()
        compose.onNodeWithText("2 VOD & SHOWS LOADED").assertExists()
        // "incep" narrows the grid to one movie.
        compose.onNode(hasSetTextAction()).performTextInput("incep")
        compose.onNodeWithText("Inception").performClick()

        assertEquals(listOf("Paddington", "Dark", "Inception"), picked)
    }

    @Test
    fun movieDetailsPlaysAndStoresTheFavourite() {
        val played = mutableListOf<String>()
        var back = 0
        // firstOrNull renders nothing until the row arrives, then renders the detail screen for
        // that one movie.
        show { channels ->
            channels.firstOrNull { it.name == "Inception" }?.let { movie ->
                MovieDetailsScreen(movie, { back++ }, { played += it.streamUrl }, { runBlocking { toggleFavoriteStatus(it, dao) } })
            }
        }
        compose.onNodeWithText("PLAY").performClick()
        // The toggle writes to the DAO, and the flow's new value switches the label to "FAVORITE".
        compose.onNodeWithText("ADD TO FAVORITES").performClick()
        compose.onNodeWithText("FAVORITE").assertExists()
        assertEquals(listOf("Inception"), runBlocking { dao.getAllFavoritesList() }.map { it.name })
        // Tapping "FAVORITE" again clears the star, so the favourites list below ends up empty.
        compose.onNodeWithText("FAVORITE").performClick()
        compose.onNodeWithContentDescription("Back").performClick()

        // "PLAY" hands over the movie's own stream URL.
        assertEquals(listOf(rows[3].streamUrl), played)
        assertEquals(emptyList<ChannelEntity>(), runBlocking { dao.getAllFavoritesList() })
        assertEquals(1, back)
    }

    @Test
    fun aSeriesOpensWithSeasonsFromThePortalAndAnEpisodePlays() {
        loginToPortal()
        // A series row as the Xtream API ingest stores it: its series_id is the channel ID
        runBlocking { dao.insertAllChannels(listOf(ChannelEntity("http://iptv.example/series/demo/demo123/301.mp4", "301", "Breaking Bad", "SERIES", "", true, "", "SERIES", isSeries = true))) }
        // While open is null the grid shows, and picking a series swaps in its detail screen.
        val open = mutableStateOf<ChannelEntity?>(null)
        val played = mutableListOf<ChannelEntity>()
        show { channels ->
            open.value?.let { SeriesDetailsScreen(it, channels, { open.value = null }, { ep -> played += ep }) }
                ?: MoviesAndSeriesScreen(channels, {}, { open.value = it })
        }
        compose.onNodeWithText("TV SHOWS").performClick()
        compose.onNodeWithText("Breaking Bad").performClick()
        // The placeholder seasons (five) give way to the portal's two
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Season 3").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Season 2").performClick()
        compose.onNodeWithText("Breaking Bad S02 E01").performClick()

        val episode = played.single().streamUrl
        // The episode URL is built on the portal host from the saved user and password.
        assertEquals("http://iptv.example/series/demo/demo123/3010201.mkv", episode)
        // The portal really serves the built URL.
        assertServed(episode)
    }

    @Test
    fun withoutASeriesIdTheTitleMatchesBecomeEpisodesOnThePortal() {
        loginToPortal()
        // This series row has no usable series id, only a made-up URL and channel ID.
        val series = ChannelEntity("series-bb", "bb", "Breaking Bad", "SERIES", "", true, "", "SERIES", isSeries = true)
        // The episodes are bare file names whose titles carry the series name.
        val episodes = listOf(1, 2).map { ChannelEntity("301020$it.mkv", "", "Breaking Bad S02 E0$it", "SERIES", "", true, "", "SERIES") }
        val played = mutableListOf<String>()
        show { SeriesDetailsScreen(series, listOf(series) + episodes, {}, { played += it.streamUrl }) }
        compose.onNodeWithText("Breaking Bad S02 E02").performClick()

        // The bare file name becomes a full series URL with the saved user and password.
        assertEquals(listOf("http://iptv.example/series/demo/demo123/3010202.mkv"), played)
        assertServed(played[0])
    }
}
