/*
 * An immutable 3D point with an id; isNamedHub, name, status, hubColor and radiusBase default to
 * false, empty text, luxuryGoldBright and 4.
 */
package com.example.iptvplayer.ui.neural

import androidx.compose.ui.graphics.Color
import com.example.iptvplayer.ui.theme.luxuryGoldBright

internal data class Node3D(
    val id: Int,
    val x: Float,
    val y: Float,
    val z: Float,
    val isNamedHub: Boolean = false,
    val name: String = "",
    val status: String = "",
    val hubColor: Color = luxuryGoldBright,
    val radiusBase: Float = 4f
)
