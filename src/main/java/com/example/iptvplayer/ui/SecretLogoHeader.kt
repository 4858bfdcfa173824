/*
 * Shows the app logo as a focusable tile that calls onLogoDoubleTapped on a touch double tap, or
 * on a DPAD center or Enter press while it holds focus. Both the key handler and the pointer
 * handler call this same callback, so a remote and a touchscreen reach one action. The remembered
 * isFocused flag, set by the focus listener, switches the border ring on and off.
 */
package com.example.iptvplayer.ui

import android.view.KeyEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.iptvplayer.R

@Composable
fun SecretLogoHeader(onLogoDoubleTapped: () -> Unit) {
    // Remembered so it survives recomposition. Only the onFocusChanged handler below writes it.
    var isFocused by remember { mutableStateOf(false) }
    // Both the width and the colour drop out when focus is lost, so an unfocused tile draws no
    // visible ring.
    val borderWidth = if (isFocused) 3.dp else 0.dp
    val borderColor = if (isFocused) Color(0xFF00FF66) else Color.Transparent

    // onFocusChanged sits before focusable so it observes this Box's own focus. A touch fires only
    // on a double tap, so the Box takes focus without a click of its own. Clip and border
    // share the 12 dp shape, so the ring follows the rounded corners.
    Box(
        modifier = Modifier
            .padding(top = 14.dp, bottom = 8.dp)
            .size(52.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(BorderStroke(borderWidth, borderColor), RoundedCornerShape(12.dp))
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .onKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyDown && (keyEvent.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyEvent.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Only KeyDown triggers the callback, so one press calls it once instead of
                    // again on the matching KeyUp.
                    onLogoDoubleTapped()
                    // Returning true consumes the key, so parent handlers never see the select
                    // press.
                    true
                } else {
                    // Other keys and KeyUp events pass on, so D-pad arrows can still move focus
                    // away from the tile.
                    false
                }
            }
            .pointerInput(Unit) {
                // The Unit key starts the gesture detector once and keeps it across
                // recompositions. Single taps are ignored.
                detectTapGestures(onDoubleTap = {
                    onLogoDoubleTapped()
                })
            },
        contentAlignment = Alignment.Center
    ) {
        // fillMaxSize stretches the logo over the 52 dp box, and the earlier clip rounds its
        // corners.
        Image(
            painter = painterResource(id = R.drawable.app_logo),
            contentDescription = "Sync Stream Logo",
            modifier = Modifier.fillMaxSize()
        )
    }
}
