/*
 * Drives the playlist ingest end to end against the portal that PortalStandIn.start() brings up
 * before each test. The tests cover compiling an M3U account into the app's own Room database,
 * falling back to the portal API when the M3U has no channels, and writing demo rows for an empty
 * source or a refused login. They also cover the EPG sync and a login whose credentials hold
 * reserved characters. Every test clears all tables first, compiles through RealStreamParser, the
 * sync coordinator or the loader overlay, then reads the rows keyed by name. Background work is
 * awaited in bounded loops that sleep and idle the main looper, so a hang fails an assertion
 * instead of blocking.
 */
package com.example.iptvplayer.network

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.AppWorkflowState
import com.example.iptvplayer.PortalLoginHandler
import com.example.iptvplayer.data.AppDatabase
import com.example.iptvplayer.ui.EpgProgramEntry
import com.example.iptvplayer.ui.CompilationProgressOverlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.PortalStandIn

@RunWith(AndroidJUnit4::class)
class PlaylistIngestTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    // The app's own database: EpgSyncManager opens it itself.
    private val db = AppDatabase.getDatabase(context)
    private val dao = db.channelDao()

    /**
     * The user and password go into the query as they are, with no encoding.
     */
    private fun portal(user: String, pass: String) = "http://playlist.example/get.php?username=$user&password=$pass&type=m3u_plus&output=ts"
    /**
     * Collecting every progress emission makes the parse run to its end before the test reads the
     * table.
     */
    private fun compile(url: String) = runBlocking { RealStreamParser().parseAndCompilePlaylist(url, dao).toList() }
    /**
     * Rows are keyed by name, so a repeated name would collapse into one entry, and each count
     * below is a count of distinct names.
     */
    private fun rows() = runBlocking { dao.getAllChannelsFlow().first() }.associateBy { it.name }

    @Before
    fun setUp() {
        PortalStandIn.start()
        // This runs on IO because Room refuses clearAllTables on the main thread. The database is
        // the shared app one, so without the wipe rows would carry over between tests.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
    }

    @Test
    fun m3uAccountCompilesLiveAndVodRowsAndARecompileKeepsFavourites() {
        val progress = mutableListOf<Float>()
        var completion: Int? = null
        // The coordinator works on its own IO scope and reports only through the two callbacks, so
        // completion stays null until it is done.
        PlaylistSyncCoordinator.executeTestDriveSync(context, portal("demo", "demo123"), dao, CoroutineScope(Dispatchers.IO), { progress += it }, { completion = it })
        // Waits at most about ten seconds. Idling the main looper lets callbacks posted there run.
        repeat(1000) { if (completion == null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }

        assertEquals(1, completion)
        // The last progress value reported is the full 1.0.
        assertEquals(1f, progress.last())
        val rows = rows()
        assertEquals(17, rows.size)
        val cnn = rows.getValue("CNN HD")
        // The live row keeps the tvg id as its channel ID and the raw group title, prefix
        // included.
        assertEquals(listOf("cnn.us", "US| NEWS", false), listOf(cnn.channelId, cnn.groupTitle, cnn.isVod))
        assertEquals(listOf("MOVIES", true, false), rows.getValue("Inception (2010)").let { listOf(it.groupTitle, it.isVod, it.isSeries) })
        // A name with a season and episode marker lands in the series group with both isVod and
        // isSeries set.
        assertEquals(listOf("SERIES", true, true), rows.getValue("Dark S01 E04").let { listOf(it.groupTitle, it.isVod, it.isSeries) })

        // The row is starred before the same URL is compiled again, to prove that re-ingest keeps
        // the favourite rather than resetting it.
        runBlocking { dao.updateFavoriteStatus(cnn.streamUrl, true) }
        compile(portal("demo", "demo123"))
        assertEquals(17, rows().size)
        assertTrue(rows().getValue("CNN HD").isFavorite)
    }

    @Test
    fun anM3uWithoutChannelsFallsBackToTheXtreamApi() {
        // This account's M3U yields no channels, so every row comes from the API's live, movie and
        // series lists.
        compile(portal("apionly", "apionly123"))

        val rows = rows()
        assertEquals(listOf("BBC One", "Breaking Bad", "CNN", "Dark", "ESPN", "Inception (2010)", "National Geographic", "Paddington 2 (2017)", "The Matrix (1999)"), rows.keys.sorted())
        // Live URLs are built as /live/user/pass/id.ts on the playlist host, and the next line
        // shows movies as /movie/user/pass/id.mp4.
        assertEquals("http://playlist.example/live/apionly/apionly123/101.ts", rows.getValue("CNN").streamUrl)
        assertEquals("http://playlist.example/movie/apionly/apionly123/201.mp4", rows.getValue("Inception (2010)").streamUrl)
        val series = rows.getValue("Dark")
        // A series row keeps its series id as the channel ID, which is what the season fetch later
        // reads.
        assertEquals(listOf("302", true, true), listOf(series.channelId, series.isVod, series.isSeries))
    }

    @Test
    fun anEmptySourceAndARefusedLoginOnTheLoaderGiveTheDemoRows() {
        // An empty source gives the demo set of 150 rows, and the refused login below must give
        // exactly the same names.
        compile("")
        val demo = rows().keys
        assertEquals(150, demo.size)

        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        var done = false
        // The compose clock advances by hand, one frame per polling round, so the overlay's
        // progress moves in step with the loop.
        compose.mainClock.autoAdvance = false
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // The password is wrong, so the portal refuses the login, and the overlay calls back
            // through the lambda that sets done.
            CompilationProgressOverlay(portal("demo", "wrong"), dao) { done = true }
        }
        repeat(1000) { if (!done) { Thread.sleep(10); compose.mainClock.advanceTimeByFrame(); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue(done)
        // The overlay still finishes at 100% after the refusal.
        compose.onNodeWithText("Media Hub Ready 100%").assertExists()
        assertEquals(demo, rows().keys)
    }

    @Test
    fun epgSyncStoresProgrammesAndMapsNowTitles() {
        compile(portal("demo", "demo123"))
        // The guide sync is forced, and it reads the same database the compiled rows live in.
        runBlocking { EpgSyncManager.syncAndMapEpg(context, dao, "demo", "demo123", forceRefresh = true) }

        val now = System.currentTimeMillis()
        val programmes = runBlocking { db.epgProgramDao().getProgramsForChannel("espn.us") }
        // Stored programmes come back already ordered by start time.
        assertEquals(programmes.sortedBy { it.startTimestamp }, programmes)
        // The programme on now is the last one that has already started. For example, with starts
        // at 10:00 and 11:00 and now at 10:30, it is the 10:00 one.
        val onNow = programmes.last { it.startTimestamp <= now }
        // The mapped title carries a "Now: " prefix in front of the programme's title.
        assertEquals("Now: ${onNow.title}", rows().getValue("ESPN").epgNowTitle)
        // A row the guide doesn't list gets no title of its own making
        assertEquals("", rows().getValue("Inception (2010)").epgNowTitle)
        // The sync records when it ran in the same preferences file that the login writes.
        assertTrue(context.getSharedPreferences("sync_stream_prefs", Context.MODE_PRIVATE).getLong("last_epg_sync_timestamp", 0L) > 0L)

        val strip = runBlocking { EpgSyncEngine().fetchLiveEpgForChannel("https://portal.novaview.example/xmltv.php?username=demo&password=demo123", "espn.us", "ESPN") }
        // The live strip for this channel holds six entries.
        assertEquals(6, strip.size)
        // The feed's times carry the portal's offset: the strip shows the same hours as the stored guide
        assertTrue(strip.contains(EpgProgramEntry("${onNow.startTimeFormatted} - ${onNow.endTimeFormatted}", onNow.title)))
    }

    @Test
    fun credentialsWithReservedCharactersReachThePortalAndItsGuide() {
        val url = mutableStateOf("")
        val screen = mutableStateOf(AppWorkflowState.SETTINGS)
        // The handler receives the base URL, user, password and an empty fourth argument. The user
        // and password hold +, & and #, which would split or cut a query string built from them
        // raw.
        PortalLoginHandler(context.getSharedPreferences("sync_stream_prefs", Context.MODE_PRIVATE), url, screen)("http://playlist.example/", "tv+guest", "p&ss #7", "")
        // A login the handler accepts moves the screen to the recompiling loader and stores the
        // built playlist URL in url.
        assertEquals(AppWorkflowState.RECOMPILING_LOADER, screen.value)
        compile(url.value)
        // The same 17 rows as the demo account show that the portal got the credentials intact.
        assertEquals(17, rows().size)

        runBlocking { EpgSyncManager.syncAndMapEpg(context, dao, "tv+guest", "p&ss #7", forceRefresh = true) }
        // The guide download with the same raw credentials stores programmes too.
        assertTrue(runBlocking { db.epgProgramDao().getProgramsForChannel("espn.us") }.isNotEmpty())
    }
}
