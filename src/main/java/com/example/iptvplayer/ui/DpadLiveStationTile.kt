package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors

/**
 * Draws a one-line channel tile for D-pad navigation that reacts to focus and clicks. The
 * clickable and focusable modifiers share one interaction source, so the focus state it reports
 * drives both the border colour and the label weight. A gold "F" marks favourite channels.
 */
@Composable
fun DpadLiveStationTile(
    channel: ChannelEntity,
    onClick: () -> Unit
) {
    val colors = LocalSyncStreamColors.current
    // remember keeps the same source across recompositions; a new one on each pass would lose the
    // focus state being collected.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Focused tiles get a 2 dp accent border. Unfocused tiles keep a 1 dp transparent stroke, not
    // none, so the border modifier stays in place in both states.
    val borderStroke = if (isFocused) {
        BorderStroke(width = 2.dp, color = colors.accentHighlight)
    } else {
        BorderStroke(width = 1.dp, color = Color.Transparent)
    }

    // The clickable and focusable modifiers get the same interactionSource as
    // collectIsFocusedAsState above, which is what makes isFocused follow D-pad focus.
    val tileModifier = Modifier
        .fillMaxWidth()
        .height(44.dp)
        .border(
            border = borderStroke,
            shape = RoundedCornerShape(6.dp)
        )
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick
        )
        .focusable(interactionSource = interactionSource)

    Surface(
        modifier = tileModifier,
        shape = RoundedCornerShape(4.dp),
        color = colors.matrixTileColor
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp)
        ) {
            // maxLines 1 keeps a long name on a single line inside the 44 dp tile.
            Text(
                text = channel.name,
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = if (isFocused) FontWeight.Black else FontWeight.Bold,
                maxLines = 1
            )

            // The marker sits in the top end corner over the centred name, so a long name can run
            // beneath it.
            if (channel.isFavorite) {
                Text(
                    text = "F",
                    modifier = Modifier.align(Alignment.TopEnd),
                    color = colors.favoriteGold,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}
