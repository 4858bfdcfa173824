/*
 * Renders MainStreamingDashboard on a Robolectric activity and checks the header counts, picks
 * from the looping ribbons, the filtering of the movie ribbon, and back handling with the vault
 * and the exit dialog. The first test feeds the dashboard from the app database's channel flow,
 * the others from fixed lists. The app database and RibbonCache keep their contents for the whole
 * JVM, so they are cleared after each test and again at the start of the tests that depend on
 * them.
 */
package com.example.iptvplayer.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.MainApplication
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.navigation.BackStackManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class HubDashboardTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /**
     * Each row uses its name as both its id and its URL tail, and every row shares one group, so
     * only name, VOD flag and favourite differ.
     */
    private fun row(name: String, isVod: Boolean = false, fav: Boolean = false) =
        ChannelEntity("http://s/$name", name, name, "G", "", isVod, "US", "", isFavorite = fav)

    /**
     * The application's own database, whose rows outlive a single test.
     */
    private val dao = ApplicationProvider.getApplicationContext<MainApplication>().database.channelDao()

    // The database and the ribbon cache outlive a test in this JVM
    @After
    fun clear() = runBlocking {
        dao.clearDatabase()
        RibbonCache.clear()
    }

    @Test
    fun roomChannelsFillTheRibbonsAndPicksReachTheCallbacks() {
        // Cleared here too, so a ribbon built by an earlier test in this JVM is not reused.
        RibbonCache.clear()
        runBlocking { dao.insertAllChannels(listOf(row("CNN"), row("Bloomberg TV", fav = true), row("Inception", isVod = true))) }
        val picked = mutableListOf<String>()
        activity.setContent {
            // collectAsState starts empty, then recomposes the dashboard once Room emits the
            // inserted rows.
            val channels by dao.getAllChannelsFlow().collectAsState(initial = emptyList())
            // The channel callback records the row's name, and the last callback records the
            // string it is given.
            MainStreamingDashboard(channels, AppUiMode.STANDARD, {}, { ch, _ -> picked += ch.name }, { picked += it })
        }
        // Header badges: 2 live channels, 1 movie
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("1").assertExists()
        // The rows loop and scroll, so a tile is picked where it shows
        val shown = SemanticsMatcher("shown") { it.boundsInRoot.width > 0f }
        // The third matcher has no database row, so its pick can only come through the last
        // callback.
        for (tile in listOf(hasContentDescription("CNN"), hasText("INCEPTION"), hasContentDescription("Hulu"))) {
            // The looping rows repeat tiles; the first copy with nonzero width is the one actually
            // on screen.
            compose.onAllNodes(tile and shown)[0].performClick()
        }
        // Picks arrive in click order, one per tile.
        assertEquals(listOf("CNN", "Inception", "Hulu"), picked)
    }

    @Test
    fun outsideTheVaultTheMovieRibbonShowsNeitherAdultNorSamplePosters() {
        RibbonCache.clear()
        // An adult movie with a logo, the only movie in the list.
        val adult = row("Velvet Nights", isVod = true).copy(logoUrl = "http://logo.example/1.png", isAdult = true)
        activity.setContent { MainStreamingDashboard(listOf(row("CNN"), adult), AppUiMode.STANDARD, {}, { _, _ -> }, {}) }
        // The sample posters of the first frame give way to the built ribbon, which holds no movie
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Movie Poster").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun backLeavesTheVaultThenOpensTheExitDialogWhoseExitFinishes() {
        // The vault flag is Compose state, so onExitVaultMode setting it false recomposes the
        // dashboard out of vault mode.
        var vault by mutableStateOf(true)
        activity.setContent {
            MainStreamingDashboard(emptyList(), AppUiMode.STANDARD, {}, { _, _ -> }, {},
                backStackManager = BackStackManager(), onExit = activity::finish,
                isAdultVaultMode = vault, onExitVaultMode = { vault = false })
        }
        // In vault mode the first back press only leaves the vault.
        compose.runOnIdle { activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        assertFalse(vault)
        // No exit dialog yet, because that press was used for leaving the vault.
        compose.onNodeWithText("Are you sure you want to exit?").assertDoesNotExist()
        // Outside the vault, back opens the exit dialog, and its Exit button calls onExit, which
        // finishes the activity.
        compose.runOnIdle { activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Exit").performClick()
        assertTrue(activity.isFinishing)
    }
}
