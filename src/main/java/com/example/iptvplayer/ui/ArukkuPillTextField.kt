/*
 * A pill-shaped, single-line text field. Its border grows from 1 to 2 dp and turns neon green
 * while the inner BasicTextField holds focus, which is tracked in local state. A placeholder is
 * drawn under the field while the value is empty. The field keeps no text of its own: it shows the
 * caller's value and reports edits through onValueChange.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.ui.focus.neonFocusGreen
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.graniteTextDim

/**
 * Single-line search field in a pill: leading icon, then the text, with the placeholder shown
 * while the value is empty.
 */
@Composable
fun ArukkuPillTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    leadingIcon: @Composable () -> Unit = {}
) {
    val colors = LocalSyncStreamColors.current
    // This is set only by onFocusChanged on the text field and drives the border.
    var isFocused by remember { mutableStateOf(false) }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(50),
        color = colors.surfaceGlass,
        border = BorderStroke(if (isFocused) 2.dp else 1.dp, if (isFocused) neonFocusGreen else colors.glassBorder)
    ) {
        Row(modifier = Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            leadingIcon()
            Spacer(Modifier.width(8.dp))
            Box(contentAlignment = Alignment.CenterStart) {
                // Both children are start-aligned in one Box, so the placeholder sits where the
                // text will appear. It disappears as soon as the caller's value is non-empty.
                if (value.isEmpty()) {
                    Text(text = placeholder, color = graniteTextDim, fontSize = 11.sp, maxLines = 1)
                }
                // The caller must write the value back from onValueChange. Otherwise, typed
                // characters never appear.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth().onFocusChanged { isFocused = it.isFocused },
                    textStyle = TextStyle(color = Color.White, fontSize = 12.sp),
                    singleLine = true,
                    cursorBrush = SolidColor(neonFocusGreen)
                )
            }
        }
    }
}
