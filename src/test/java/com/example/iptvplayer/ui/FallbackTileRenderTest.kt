/*
 * Checks under Robolectric that FallbackTile composes inside a real activity, shows an upper-case
 * label for its title and passes one click to its callback. It also checks that the drawable
 * picked for a known tile name can be painted.
 */
package com.example.iptvplayer.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.iptvplayer.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class FallbackTileRenderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun fallbackTileComposesWithABundledDrawable() {
        var clicks = 0
        // The empty compose rule has no activity of its own, so the test builds and sets one up
        // through Robolectric and sets content on it; the rule then finds the nodes of that
        // activity.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The lookup is checked before composing, so the logo!! below cannot be null.
        val logo = getLocalDrawableResForTile("Netflix")
        assertEquals(R.drawable.ic_netflix, logo)
        activity.setContent {
            Column {
                FallbackTile(title = "Roku Channel", category = TileCategory.APPS, modifier = Modifier.size(160.dp, 90.dp), onClick = { clicks++ })
                // Painting the id through painterResource shows that it resolves to a drawable
                // that loads, not just to a resource id.
                Image(painterResource(logo!!), contentDescription = "logo", modifier = Modifier.size(48.dp))
            }
        }
        // The label is matched exactly, so the tile must show this upper-case text alone in one
        // node.
        compose.onNodeWithText("ROKU").assertIsDisplayed().performClick()
        compose.onNodeWithContentDescription("logo").assertIsDisplayed()
        // Exactly one increment shows that the click reached onClick once and only once.
        assertEquals(1, clicks)
    }
}
