/*
 * Gathers one theme's colors, by role, into a single immutable value.
 */
package com.example.iptvplayer.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Twelve roles must always be passed. Only favoriteGold and silverTrim have defaults,
 * luxuryGoldPrimary and platinumSilver.
 */
data class SyncStreamColors(
    val background: Color,
    val surface: Color,
    val surfaceGlass: Color,
    val inputBackground: Color,
    val textPrimary: Color,
    val textMuted: Color,
    val textDim: Color,
    val accentHighlight: Color,
    val actionButton: Color,
    val subtleBorder: Color,
    val glassBorder: Color,
    val matrixTileColor: Color,
    val favoriteGold: Color = luxuryGoldPrimary,
    val silverTrim: Color = platinumSilver
)
