package com.example.iptvplayer.ui.theme

import androidx.compose.ui.graphics.Color

// Dark Granite Palette
val GraniteBlackVoid = Color(0xFF0C0D10)
val GraniteDarkCard = Color(0xFF14161B)
/**
 * Colors are 0xAARRGGBB; alpha 0xCC is 204/255, about 80% opaque, so content behind shows through.
 */
val GraniteGlassCard = Color(0xCC181B22) // deep translucent dark glass surface
/**
 * Alpha 0xE6 is 230/255, about 90% opaque, a heavier tint than GraniteGlassCard.
 */
val GraniteGlassHeavy = Color(0xE6121419) // heavy tinted frosted glass surface
val GraniteInputBg = Color(0xFF1C1F27)

// Imperial Gold Trim
val LuxuryGoldPrimary = Color(0xFFD4AF37)
val LuxuryGoldBright = Color(0xFFFFDF73)
val LuxuryGoldMuted = Color(0xFFAA7C11) // soft amber-gold
val LuxuryGoldAmber = Color(0xFFF59E0B) // amber gold
val GoldGlowFocus = Color(0xFFFFD700)
/**
 * Same RGB as LuxuryGoldPrimary at alpha 0x66, 102/255 or 40% opacity.
 */
val GoldGlassBorder = Color(0x66D4AF37)

// Polished Silver Trim
val PlatinumSilver = Color(0xFFE5E7EB)
val BrushedSilver = Color(0xFFC0C4CC)
/**
 * PlatinumSilver's RGB at alpha 0x33, 51/255 or 20% opacity, fainter than the gold border.
 */
val SilverGlassBorder = Color(0x33E5E7EB)

// Obsidian Borders & Tiles
val GraniteBorderSubtle = Color(0xFF262A35)
val GraniteTileGold = Color(0xFFC59B27) // gold tile stroke
val GraniteTileSilver = Color(0xFF4B5563) // slate-silver tile stroke
val GraniteTileOnyx = Color(0xFF1F232B) // dark onyx tile stroke
val GraniteTextPrimary = Color(0xFFF3F4F6)
val GraniteTextMuted = Color(0xFF9CA3AF)
val GraniteTextDim = Color(0xFF6B7280)

// Core SpaceVoid Background Ecosystem
val SpaceVoidBg = Color(0xFF0C1425) // sleek deep slate blue/black canvas
val CardOnyxBg = Color(0xFF121E34) // lifted dark card surface
val InputContainerBg = Color(0xFF192842) // clean dark input block
val TextMutedGray = Color(0xFF8A9BB0)

// Accent & Action Selectors
val NeonGreenGlow = Color(0xFF00FF66)
val BrightActionBlue = Color(0xFF007FFF)
val VibrantCyan = Color(0xFF00E5FF)
/**
 * Same value as GoldGlowFocus; changing one does not change the other.
 */
val GoldFavorite = Color(0xFFFFD700)

// Colored Tiles
val StandardRowBlue = Color(0xFF0055FF)
val TileRed = Color(0xFFCC0000)
val TileCyan = Color(0xFF00A3FF)
/**
 * Same value as StandardRowBlue.
 */
val TileBlue = Color(0xFF0055FF)
val TileGreen = Color(0xFF008800)
val TilePurple = Color(0xFF5522AA)
val TileOrange = Color(0xFFFF5500)
val TileYellow = Color(0xFFD4A000)
val TilePink = Color(0xFFE5097F)
val TileDarkBlue = Color(0xFF0033AA)

// Other
val AbsoluteBlackBg = Color(0xFF050505)
val DarkCharcoalBlock = Color(0xFF101010)
val DangerCrimson = Color(0xFFFF1744)
val DimMutedText = Color(0xFF222222)
