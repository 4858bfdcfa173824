/*
 * Drives MainActivity end to end under Robolectric through TvRemote, with key presses, typed text
 * and clicks on shown texts as a remote user would make them. It then checks what appears on
 * screen, what lands in the shared preferences and the Room database, and which intents go to
 * other apps. Because clear runs both before and after every test, each test starts with no
 * channel rows, an empty RibbonCache and no recorded equalizer sessions. Most tests begin with
 * loggedIn, which saves credentials and compiles the portal playlist so that the launch opens
 * straight on the hub.
 */
package com.example.iptvplayer

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.audiofx.Equalizer
import android.view.WindowManager
import androidx.compose.ui.graphics.toArgb
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.data.AppDatabase
import com.example.iptvplayer.network.RealStreamParser
import com.example.iptvplayer.ui.RibbonCache
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.getThemePaletteColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEqualizer
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.PortalStandIn

/**
 * The 960x540 dp xhdpi window matches the one StartCommand uses. Native graphics let the decor
 * view draw into a bitmap for the theme pixel check, and SessionEqualizerShadow replaces the stock
 * Equalizer shadow.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi", shadows = [SessionEqualizerShadow::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * realTime stays false here, so each 50 ms step of run sleeps only 5 ms of wall time; that is
     * why the screensaver test must move the last input back by hand.
     */
    @get:Rule
    val tv = TvRemote()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The login writes saved_username into this file, as the first test checks, and sign-out
     * removes it.
     */
    private val prefs = context.getSharedPreferences("sync_stream_prefs", Context.MODE_PRIVATE)
    /**
     * The app's own database, so rows compiled by the app or by loggedIn are visible here and
     * persist across tests unless clear empties them.
     */
    private val db = AppDatabase.getDatabase(context)
    /**
     * screen() shows content descriptions in brackets, so this matches the hub's Refresh button
     * and marks that the hub is up.
     */
    private val hub = "[Refresh]"
    private val login = "Sign In to Your Account"

    /**
     * Takes the first emission of the flow, which is a snapshot of every channel row at that
     * moment.
     */
    private fun rows() = runBlocking { db.channelDao().getAllChannelsFlow().first() }
    /**
     * Runs on Dispatchers.IO because Room's clearAllTables refuses to run on the main thread.
     */
    private fun clearRows() = runBlocking(Dispatchers.IO) { db.clearAllTables() }

    /** A saved login whose playlist is already compiled: the start opens the hub. */
    private fun loggedIn() {
        PortalStandIn.start()
        prefs.edit().putString("saved_username", "demo").putString("saved_password", "demo123").commit()
        // toList collects the whole compile flow, so every row is stored before the activity
        // launches and the start goes to the hub rather than the login.
        runBlocking { RealStreamParser().parseAndCompilePlaylist("http://iptv-portal.example/get.php?username=demo&password=demo123", db.channelDao()).toList() }
        tv.launch().at(hub)
    }

    /**
     * Fails after 5 seconds of app time, and the failure message holds the whole screen for
     * diagnosis.
     */
    private fun TvRemote.at(text: String) = assertTrue("$text not in ${screen()}", waitFor(text, 5))

    // The database and the hub's ribbon cache are shared by every test of the JVM.
    @Before
    @After
    fun clear() {
        // Emptying the tables before a test removes rows left by an earlier one, and emptying them
        // after leaves a clean state for the next.
        clearRows()
        RibbonCache.clear()
        SessionEqualizerShadow.sessions.clear()
    }

    @Test
    fun startShowsLoginAndALoginCompilesThePortalPlaylistThenASavedLoginStartsOnTheHub() {
        tv.launch().at(login)
        // The start screen must keep the TV from sleeping; the flag is masked out of the window's
        // attribute flags.
        assertTrue(tv.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        tv.type("demo")
        // DPAD_DOWN moves from the username field to the password field, and the second DPAD_DOWN
        // in the next press reaches the button that ENTER activates.
        tv.press("DPAD_DOWN")
        tv.type("demo123")
        tv.press("DPAD_DOWN", "ENTER")
        tv.at("Compiling")
        assertTrue(tv.waitFor(hub))
        // The demo portal account compiles to 17 channel rows.
        assertEquals(17, rows().size)
        assertEquals("demo", prefs.getString("saved_username", null))
        // The loader's completion starts the EPG sync, which gives the live channels their "Now:" titles.
        repeat(40) { if (rows().none { it.epgNowTitle.isNotBlank() }) tv.run(250) }
        assertTrue(rows().any { it.epgNowTitle.startsWith("Now: ") })

        // With the login saved, a fresh launch skips the login screen.
        tv.launch().at(hub)
    }

    @Test
    fun backFromEachScreenGoesWhereTheHostSays() {
        loggedIn()
        // The Movies grid's status line, which BACK from a film or a series must come back to.
        val grid = "VOD & SHOWS LOADED"
        tv.click("[Channels]"); tv.at("LIVE CHANNELS LOADED")
        tv.press("BACK"); tv.at(hub)
        tv.click("[Movies]"); tv.click("Inception"); tv.at("PLAY")
        tv.press("BACK"); tv.at(grid)
        tv.click("TV SHOWS"); tv.click("Dark"); tv.at("Season 1")
        tv.press("BACK"); tv.at(grid)
        tv.press("BACK"); tv.at(hub)
        tv.click("[Settings]"); tv.at("SETTINGS")
        tv.press("BACK"); tv.at(hub)
        // The player returns where it was opened from, also once it has switched channels, and
        // switches through the list it was opened from.
        tv.click("[CNN]"); tv.at("LIVE BROADCAST")
        tv.press("BACK"); tv.at(hub)
        tv.click("[Channels]"); tv.click("National Geographic"); tv.at("LIVE BROADCAST")
        tv.press("BACK"); tv.at("LIVE CHANNELS LOADED")
        // Channel Up from National Geographic lands on BBC One, the next entry of the channel
        // list, and BACK still returns to that list rather than the hub.
        tv.click("National Geographic"); tv.click("Channel Up"); tv.at("BBC One")
        tv.press("BACK"); tv.at("LIVE CHANNELS LOADED")
    }

    @Test
    fun aServiceTileOpensItsInstalledAppElseItsStorePageElseTheWeb() {
        loggedIn()
        // Each call pops the next intent the activity started, or null when none is left.
        val started = { shadowOf(tv.activity).nextStartedActivity }
        tv.click("[Pluto TV]")
        // With no launcher for Pluto TV installed, the tile opens its store page.
        assertEquals("market://details?id=tv.pluto.android", started().dataString)
        // Registers a launcher activity for the package, so the second click can resolve and start
        // the installed app.
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("tv.pluto.android"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "tv.pluto.android"; name = "Main" } })
        tv.click("[Pluto TV]")
        assertEquals("tv.pluto.android", started().component?.packageName)
        // A shortcut with no app behind it falls back to a web search with the label URL-encoded
        // (the space becomes %20).
        tv.activity.launchDeepLinkShortcut(tv.activity, "Local Access")
        assertEquals("https://www.google.com/search?q=Local%20Access", started().dataString)
    }

    @Test
    fun theRemotesVaultCodeAndTheScreensaver() {
        loggedIn()
        // Three digits that a channel number or address may hold open nothing; the whole code does
        tv.press("2", "4", "7")
        assertFalse(tv.shows("[Exit Vault]"))
        // Only after all six digits 2 4 7 3 6 5 does the vault's exit control appear.
        tv.press("3", "6", "5")
        tv.at("[Exit Vault]")
        tv.press("BACK")
        tv.at("[Channels]")
        assertFalse(tv.shows("[Exit Vault]"))

        // The host measures idle time by the wall clock, which the looper's clock does not move: the
        // last input is set back instead.
        tv.activity.lastUserActivityTimestamp -= 55_000
        tv.run(3000)
        assertFalse(tv.shows("SYNCSTREAM 8K NEURAL ENGINE"))
        tv.activity.lastUserActivityTimestamp -= 6_000
        // Its poll's delay runs by the wall clock too, so the wait is the longer one.
        tv.run(2500)
        // Uses the 20 s default wait, because the screensaver shows only on the host's next poll.
        assertTrue(tv.waitFor("SYNCSTREAM 8K NEURAL ENGINE"))
        // Any key dismisses the screensaver and leaves the hub as it was.
        tv.press("DPAD_DOWN")
        assertFalse(tv.shows("SYNCSTREAM 8K NEURAL ENGINE"))
        tv.at(hub)
    }

    @Test
    fun settingsCompilesACustomPortalOrM3uKeepsTheThemeAndSignsOut() {
        loggedIn()
        tv.click("[Settings]")
        // The stats line is built from the stored rows: the row count and the number of distinct
        // group titles.
        tv.at("${rows().size} channels · ${rows().distinctBy { it.groupTitle }.size} groups")
        // An equalizer preset sets the bands of the player's audio session (Bass Boost: 8 dB on the first).
        tv.click("Bass Boost")
        // single picks the one recorded equalizer whose session is the player's and fails if there
        // are none or more than one.
        val equalizer = SessionEqualizerShadow.sessions.entries.single { it.value == tv.activity.playerEngine.audioSessionId }.key
        // Band levels are in millibels, so 800 is the 8 dB of Bass Boost.
        assertEquals(800, equalizer.getBandLevel(0).toInt())
        // Rows are cleared first so the count checked next comes only from the new portal compile.
        clearRows()
        tv.focus("Portal URL"); tv.type("http://iptv-portal.example")
        tv.focus("Username"); tv.type("apionly")
        tv.focus("Password"); tv.type("apionly123")
        tv.click("SAVE & CONNECT PLAYLIST")
        assertTrue(tv.waitFor(hub))
        // The apionly account compiles to 9 rows, against 17 for demo.
        assertEquals(9, rows().size)

        tv.click("[Settings]")
        clearRows()
        tv.focus("M3U URL"); tv.type("http://playlist.example/get.php?username=demo&password=demo123")
        tv.click("SAVE & CONNECT PLAYLIST")
        assertTrue(tv.waitFor(hub))
        assertEquals(17, rows().size)

        tv.click("[Settings]")
        // The chosen theme must survive a relaunch, which the check below confirms by the colour
        // of pixel (4, 4) on the Settings screen.
        tv.click(AppThemeMode.CYBERPUNK_ORIGINAL.title)
        tv.launch().click("[Settings]")
        val decor = tv.activity.window.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
        assertEquals(getThemePaletteColors(AppThemeMode.CYBERPUNK_ORIGINAL).background.toArgb(), shot.getPixel(4, 4))

        tv.click("SIGN OUT")
        tv.at(login)
        assertNull(prefs.getString("saved_username", null))
        // After sign-out, BACK from the login screen still returns to the hub.
        tv.press("BACK")
        tv.at(hub)
    }
}

/** Robolectric's Equalizer shadow that also keeps each equalizer's audio session (on SDK 35 ShadowAudioEffect lists none). */
@Implements(Equalizer::class)
class SessionEqualizerShadow : ShadowEqualizer() {
    /**
     * Robolectric injects the Equalizer this shadow belongs to.
     */
    @RealObject
    lateinit var real: Equalizer

    /**
     * Replaces the two-argument constructor. It records the session first, then calls Equalizer's
     * own constructor through Shadow.invokeConstructor so the object is still set up as usual.
     */
    @Implementation
    fun __constructor__(priority: Int, audioSession: Int) {
        sessions[real] = audioSession
        val int = Int::class.javaPrimitiveType
        Shadow.invokeConstructor(Equalizer::class.java, real, ClassParameter.from(int, priority), ClassParameter.from(int, audioSession))
    }

    companion object {
        /**
         * Shared by all instances and tests, so MainActivityTest's clear empties it around each
         * test.
         */
        val sessions = mutableMapOf<Equalizer, Int>()
    }
}
