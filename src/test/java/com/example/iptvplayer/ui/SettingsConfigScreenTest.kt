/*
 * Composes SettingsConfigScreen on a Robolectric activity and records its connect and theme
 * callbacks. The tests check the four values sent on connect, restore and sign out, and read back
 * the SharedPreferences file the screen writes. A preset is also pushed through an
 * EqualizerManager to its Equalizer.
 */
package com.example.iptvplayer.ui

import android.content.Context
import android.media.audiofx.Equalizer
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.telemetry.EqualizerManager
import com.example.iptvplayer.ui.theme.AppThemeMode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class SettingsConfigScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Each entry holds the portal URL, username, password and M3U URL, in the order the connect
     * callback receives them.
     */
    private val sent = mutableListOf<List<String>>()
    private val themes = mutableListOf<AppThemeMode>()
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    /**
     * The same preferences file the screen writes, read directly so the tests can check what was
     * saved.
     */
    private val prefs = activity.getSharedPreferences("sync_stream_prefs", Context.MODE_PRIVATE)

    /**
     * By default the screen gets a fresh manager that was never initialised.
     */
    private fun show(equalizerManager: EqualizerManager = EqualizerManager()) = activity.setContent {
        SettingsConfigScreen(
            onGoBack = {},
            onCloudCompileRequested = { p, u, pw, m -> sent += listOf(p, u, pw, m) },
            playlistChannelCount = 12,
            playlistGroupCount = 3,
            currentTheme = AppThemeMode.DARK_GRANITE_GOLD_SILVER,
            onThemeChange = { themes += it },
            equalizerManager = equalizerManager
        )
    }

    /**
     * Matching on label plus a set-text action finds the editable field and not a plain text
     * showing the same label; the screen scrolls, so the field is brought into view first.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextInput(text)

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun saveAndConnectSendsTheCustomPortalThenTheM3uUrl() {
        show()
        // The counts passed in appear in the summary line.
        compose.onNodeWithText("12 channels · 3 groups").assertExists()
        type("Portal URL", "http://portal.example:8080")
        type("Username", "alice")
        type("Password", "secret")
        click("⚡ SAVE & CONNECT PLAYLIST")
        // With no M3U URL typed, the fourth value is empty.
        assertEquals(listOf("http://portal.example:8080", "alice", "secret", ""), sent.last())
        assertEquals("http://portal.example:8080", prefs.getString("saved_custom_portal_url", null))
        assertEquals(true, prefs.getBoolean("is_using_custom_playlist", false))

        // Only the fourth slot is checked, so this shows that the second connect sends the typed
        // M3U URL.
        type("M3U URL", "http://playlist.example/list.m3u")
        click("⚡ SAVE & CONNECT PLAYLIST")
        assertEquals("http://playlist.example/list.m3u", sent.last()[3])
        assertEquals("http://playlist.example/list.m3u", prefs.getString("saved_custom_m3u_url", null))
    }

    @Test
    fun restoreAndSignOutSendBlanksAndThemeIsHandedOn() {
        // Saved credentials and the custom flag are seeded before the screen opens.
        prefs.edit().putString("saved_username", "bob").putString("saved_password", "pw").putBoolean("is_using_custom_playlist", true).apply()
        show()
        click("🔄 RESTORE DEFAULT")
        // Restore clears the custom-playlist flag but keeps the saved username.
        assertEquals(false, prefs.getBoolean("is_using_custom_playlist", true))
        assertEquals("bob", prefs.getString("saved_username", null))
        click("🚪 SIGN OUT")
        // Restore and sign out each send four blanks, one list apiece.
        assertEquals(listOf(listOf("", "", "", ""), listOf("", "", "", "")), sent)
        // Sign out, unlike restore, removes the saved username.
        assertEquals(null, prefs.getString("saved_username", null))

        click(AppThemeMode.STEALTH_VAULT.title)
        // The click passes the mode to onThemeChange exactly once.
        assertEquals(listOf(AppThemeMode.STEALTH_VAULT), themes)
    }

    @Test
    fun equalizerPresetSetsTheBands() {
        // The manager is initialised on an audio session, so it holds an Equalizer for the preset
        // to set.
        val manager = EqualizerManager().apply { initialize(audioSessionId = 7) }
        show(manager)
        click("Bass Boost")
        // The manager keeps its Equalizer to itself; Robolectric tracks effects only up to API 29.
        val eq = EqualizerManager::class.java.getDeclaredField("equalizer").apply { isAccessible = true }.get(manager) as Equalizer
        // The preset's levels, in millibels as the Equalizer API uses, for band 0 and band 2.
        assertEquals(800.toShort(), eq.getBandLevel(0))
        assertEquals(500.toShort(), eq.getBandLevel(2))
    }
}
