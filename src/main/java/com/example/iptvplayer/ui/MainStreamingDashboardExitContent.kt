/*
 * Shows the body of the exit confirmation: a heading, a thank-you paragraph, the exit question and
 * a row with Stay and Exit buttons. Each button keeps its own focus flag in remembered state and
 * redraws from it, switching its fill, its border width and color, and a ▶ label prefix. Focus is
 * requested on Stay once, when the content first composes, so Stay is the starting selection.
 * Stay's click runs DismissExitDialogAction with the shared dialog flag, and Exit's click runs
 * ConfirmExitAction with onExit and the same flag.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.theme.graniteGlassCard
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver
import com.example.iptvplayer.ui.theme.silverGlassBorder

/**
 * The dialog flag is never read here; the whole MutableState is handed to both click actions so
 * they can change it.
 */
@Composable
internal fun MainStreamingDashboardExitContent(
    onExit: () -> Unit,
    showExitAppreciationDialog: MutableState<Boolean>,
) {
    Column(modifier = Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("SyncStream Appreciation", color = luxuryGoldBright, fontSize = 18.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
        Text(
            text = "To everyone who supported this project—especially Alex, Blair, Casey, Drew, Emery, Finley, Gale, and many others: thank you. SyncStream is a success because of your dedication, feedback, and support.",
            color = platinumSilver,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            lineHeight = 16.sp,
        )
        // Adds to the column's 16dp spacing, so the gap between the paragraph and the question is
        // 16 + 4 + 16 = 36dp.
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Are you sure you want to exit?",
            color = luxuryGoldPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Stay starts as focused so it is drawn highlighted in the first frame, before any
            // focus callback has run; Exit starts unfocused. Both flags live in this Row's
            // composition and reset when it leaves.
            var isStayFocused by remember { mutableStateOf(true) }
            var isExitFocused by remember { mutableStateOf(false) }
            val stayFocusRequester = remember { FocusRequester() }
            // Keyed on Unit, this runs once each time the Row enters composition; runCatching
            // drops the IllegalStateException that requestFocus throws when the requester is not
            // attached to a node.
            LaunchedEffect(Unit) { runCatching { stayFocusRequester.requestFocus() } }
            // Order matters: focusRequester and onFocusChanged sit before clickable so they act on
            // this node's focus target.
            Surface(
                modifier = Modifier
                    .focusRequester(stayFocusRequester)
                    .onFocusChanged { isStayFocused = it.isFocused }
                    .clickable(onClick = DismissExitDialogAction(showExitAppreciationDialog)),
                shape = RoundedCornerShape(10.dp),
                color = if (isStayFocused) luxuryGoldPrimary else graniteGlassCard,
                border = BorderStroke(if (isStayFocused) 2.dp else 1.dp, color = if (isStayFocused) luxuryGoldBright else silverGlassBorder),
            ) {
                Box(modifier = Modifier.padding(horizontal = 18.dp, vertical = 9.dp)) {
                    // Focus is shown in the label text as well, not only in the fill and border.
                    Text(if (isStayFocused) "▶ Stay" else "Stay", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                }
            }
            // Nothing here requests focus for Exit. Its focused look uses a fixed color literal,
            // with a 25% alpha fill and a full-strength 2dp border, instead of theme colors.
            Surface(
                modifier = Modifier
                    .onFocusChanged { isExitFocused = it.isFocused }
                    .clickable(onClick = ConfirmExitAction(onExit, showExitAppreciationDialog)),
                shape = RoundedCornerShape(10.dp),
                color = if (isExitFocused) Color(0xFFFF3B30).copy(alpha = 0.25f) else graniteGlassCard,
                border = BorderStroke(if (isExitFocused) 2.dp else 1.dp, color = if (isExitFocused) Color(0xFFFF3B30) else silverGlassBorder),
            ) {
                Box(modifier = Modifier.padding(horizontal = 18.dp, vertical = 9.dp)) {
                    // Uses the same focus-driven ▶ prefix as Stay.
                    Text(if (isExitFocused) "▶ Exit" else "Exit", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
