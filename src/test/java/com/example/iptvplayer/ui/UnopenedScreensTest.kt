/*
 * Composes screens and views one at a time on fresh Robolectric activities, and records each
 * callback into calls so a test can compare the order in which they fired. Lists and tiles are
 * built from ChannelEntity rows. Drawn views are rendered into a bitmap under native graphics, and
 * HiddenVaultViewModel is driven directly without any UI.
 */
package com.example.iptvplayer.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.unit.dp
import com.example.iptvplayer.ui.header.HolographicBetaLogo
import com.example.iptvplayer.ui.screensaver.MoulinRougeScreensaverCanvas
import org.robolectric.annotation.GraphicsMode
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.data.ChannelEntity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

// The screens and views that no screen opens yet: each composes and its controls reach their callbacks.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class UnopenedScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Callbacks append here in firing order; each test starts with an empty list.
     */
    private val calls = mutableListOf<String>()

    /**
     * Each call builds its own activity, because the empty rule has none; the decor view is
     * returned so a test can draw the window.
     */
    private fun show(content: @Composable () -> Unit) =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent(content = content) }.window.decorView

    /**
     * genre.isNotEmpty() fills the boolean slot, so rows given a genre set that flag and rows
     * without leave it false.
     */
    private fun ch(name: String, genre: String = "", isSeries: Boolean = false) =
        ChannelEntity("http://iptv.example/$name", "", name, "G", "", genre.isNotEmpty(), "", genre, isSeries = isSeries)

    @Test
    fun termsOfServiceAcceptAndDecline() {
        show { TermsOfServiceScreen({ calls += "accept" }, { calls += "decline" }) }
        compose.onNodeWithText("ACCEPT").performClick()
        compose.onNodeWithText("DECLINE").performClick()
        assertEquals(listOf("accept", "decline"), calls)
    }

    @Test
    fun stateGuideOpensAStateStreamsItsChannelAndCloses() {
        show { StateLiveTvGuideScreen(mapOf("FLORIDA (FL)" to listOf(ch("WSVN"))), { calls += "close" }, { calls += it.name }) }
        // Tapping the count line opens the state's channel list.
        compose.onNodeWithText("1 Channels Found").performClick()
        compose.onNodeWithText("STREAM LINK").performClick()
        compose.onNodeWithText("← Back to Section Hub").performClick()
        // The stream callback fires before close, each once.
        assertEquals(listOf("WSVN", "close"), calls)
    }

    @Test
    fun stateChannelsDialogGoesBackThroughHandleBack() {
        show { StateChannelsAccordionDialog(listOf(ch("WSVN")), { calls += it.name }, { calls += "back" }) }
        // Matched by substring and clickable, because the channel name can appear inside a longer
        // label; the first clickable is the row.
        compose.onAllNodes(hasText("WSVN", substring = true) and hasClickAction())[0].performClick()
        compose.onNodeWithText("Back to Main Hub").performClick()
        assertEquals(listOf("WSVN", "back"), calls)
    }

    @Test
    fun mediaCatalogTabsGenresCardsAndFavourites() {
        // The screen reads this state, so adding a favourite recomposes it.
        val favourites = mutableStateOf(setOf<String>())
        val items = listOf(ch("Inception", "Action"), ch("Up", "Family"), ch("Dark", "Drama", isSeries = true))
        show { MediaCatalogScreen(items, favourites.value, { calls += it.name }, { calls += "series " + it.name }, { favourites.value += it }) }
        // Choosing a genre hides titles of other genres.
        compose.onNodeWithText("Family").performClick()
        compose.onNodeWithText("Inception").assertDoesNotExist()
        // The clickable inside the second item's card calls the last callback, which adds that
        // item's stream URL to the favourites.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("Up"))).performClick()
        compose.onNodeWithText("Up").performClick()
        // The series tab shows the series, and opening it goes through the series callback with
        // its prefix.
        compose.onNodeWithText("TV SHOWS / SERIES").performClick()
        compose.onNodeWithText("Dark").performClick()
        // The favourites tab lists only the favourited item.
        compose.onNodeWithText("MY FAVORITES").performClick()
        compose.onNodeWithText("Up").assertExists()
        compose.onNodeWithText("Dark").assertDoesNotExist()
        assertEquals(listOf("Up", "series Dark"), calls)
        assertEquals(setOf(items[1].streamUrl), favourites.value)
    }

    @Test
    fun stationTileShowsItsFavouriteBadgeAndClicks() {
        show { DpadLiveStationTile(ch("WSVN").copy(isFavorite = true)) { calls += "tile" } }
        // The favourite row shows the one-letter badge.
        compose.onNodeWithText("F").assertExists()
        compose.onNodeWithText("WSVN").performClick()
        assertEquals(listOf("tile"), calls)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun secretLogoOpensTheVaultAndTheDrawnViewsDraw() {
        val decor = show {
            Column {
                SecretLogoHeader { calls += "vault" }
                HolographicBetaLogo()
                MoulinRougeScreensaverCanvas(Modifier.size(320.dp, 180.dp))
            }
        }
        // One tap opens nothing; a double tap does
        compose.onNodeWithContentDescription("Sync Stream Logo").performTouchInput { click() }
        compose.waitForIdle()
        // A single tap records nothing.
        assertEquals(emptyList<String>(), calls)
        compose.onNodeWithContentDescription("Sync Stream Logo").performTouchInput { doubleClick() }
        // The double tap opens the version line and calls the vault callback.
        compose.onNodeWithText("SyncStream v1.3.0  ·  Quantum Edition").assertExists()
        // Draws the whole window into a bitmap of its size, so the screensaver and logo draw code
        // runs.
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        assertEquals(listOf("vault"), calls)
    }

    @Test
    fun vaultOpensOnlyOnTheWholeCodeAndEscapes() {
        val vault = HiddenVaultViewModel()
        // Five characters of the code leave the mode standard and keep the query as typed.
        vault.onSearchChanged("24242")
        assertEquals(AppUiMode.STANDARD to "24242", vault.uiMode.value to vault.searchQuery.value)
        // The whole six-character code switches to vault mode and clears the query.
        vault.onSearchChanged("242424")
        assertEquals(AppUiMode.VAULT to "", vault.uiMode.value to vault.searchQuery.value)
        // emergencyEscape returns to standard mode.
        vault.emergencyEscape()
        assertEquals(AppUiMode.STANDARD, vault.uiMode.value)
    }
}
