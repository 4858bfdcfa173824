/*
 * A ripple at one node index whose progress starts at 0 and can change, while maxRadius (34 by
 * default) and color stay fixed.
 */
package com.example.iptvplayer.ui.neural

import androidx.compose.ui.graphics.Color
import com.example.iptvplayer.ui.theme.luxuryGoldBright

internal class SynapticRipple(
    val nodeIndex: Int,
    var progress: Float = 0f,
    val maxRadius: Float = 34f,
    val color: Color = luxuryGoldBright
)
