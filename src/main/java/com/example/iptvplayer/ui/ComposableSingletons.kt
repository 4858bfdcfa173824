/*
 * Holds fixed composable lambdas that draw the text for settings-screen badges and buttons and for
 * the live-TV guide close button. Each lambda only calls Text with hard-coded text, color, size
 * and padding. None of them take parameters or read state, so their look changes only by editing
 * them here. Badges pad on both axes, while button labels pad only vertically and center their
 * text.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.platinumSilver

/**
 * Static composable labels shared by the screens, kept as single instances.
 */
object ComposableSingletons {

    /**
     * All labels here are plain () -> Unit lambdas, so they can be invoked from any composable,
     * unlike closeLabel below.
     */
    object SettingsConfigScreenLabels {
        /**
         * The padding is set on the Text itself, so it adds 4.dp by 1.dp of space around the word
         * inside whatever container the caller places it in.
         */
        internal val activeBadge: @Composable () -> Unit = {
            Text(
                text = "ACTIVE",
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                color = luxuryGoldBright,
                fontSize = 8.sp,
                fontWeight = FontWeight.Black)
        }
        /**
         * Uses the same padding as activeBadge but 7.5.sp, so the longer text takes less room.
         */
        internal val customActiveBadge: @Composable () -> Unit = {
            Text(
                text = "CUSTOM ACTIVE",
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                color = Color(0xFF00FF66),
                fontSize = 7.5.sp,
                fontWeight = FontWeight.Black)
        }
        /**
         * saveAndConnectLabel, restoreDefaultLabel and signOutLabel share 7.dp vertical padding and
         * centered text, so the buttons line up when shown together.
         */
        internal val saveAndConnectLabel: @Composable () -> Unit = {
            Text(
                text = "⚡ SAVE & CONNECT PLAYLIST",
                modifier = Modifier.padding(vertical = 7.dp),
                color = Color.Black,
                fontSize = 9.5.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center)
        }
        /**
         * Bold at 9.sp here, against Black at 9.5.sp for saveAndConnectLabel, so the save action
         * reads heavier than this one.
         */
        internal val restoreDefaultLabel: @Composable () -> Unit = {
            Text(
                text = "🔄 RESTORE DEFAULT",
                modifier = Modifier.padding(vertical = 7.dp),
                color = platinumSilver,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center)
        }
        /**
         * Same size, weight and padding as restoreDefaultLabel; only the text and the light red
         * color differ.
         */
        internal val signOutLabel: @Composable () -> Unit = {
            Text(
                text = "🚪 SIGN OUT",
                modifier = Modifier.padding(vertical = 7.dp),
                color = Color(0xFFFF8888),
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center)
        }
        /**
         * Uses wider padding (5.dp by 2.dp) than the other badges, but shares customActiveBadge's
         * green and 7.5.sp size.
         */
        internal val verifiedBadge: @Composable () -> Unit = {
            Text(
                text = "VERIFIED 8K PRO",
                modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
                color = Color(0xFF00FF66),
                fontSize = 7.5.sp,
                fontWeight = FontWeight.Black)
        }
    }

    /**
     * Label of the close button in the live-TV guide.
     */
    object StateLiveTvGuideScreenLabels {
        /**
         * The RowScope receiver means this lambda can only be used where row content is expected,
         * such as a Material3 Button's content slot.
         */
        internal val closeLabel: @Composable RowScope.() -> Unit = { Text("Close", color = Color.White) }
    }
}
