package com.example.iptvplayer.ui.theme

import androidx.compose.ui.graphics.Color

// Dark Granite Palette
val graniteBlackVoid = Color(0xFF0C0D10)
val graniteDarkCard = Color(0xFF14161B)
/**
 * Colors are 0xAARRGGBB; alpha 0xCC is 204/255, about 80% opaque, so content behind shows through.
 */
val graniteGlassCard = Color(0xCC181B22) // deep translucent dark glass surface
/**
 * Alpha 0xE6 is 230/255, about 90% opaque, a heavier tint than graniteGlassCard.
 */
val graniteGlassHeavy = Color(0xE6121419) // heavy tinted frosted glass surface
val graniteInputBg = Color(0xFF1C1F27)

// Imperial Gold Trim
val luxuryGoldPrimary = Color(0xFFD4AF37)
val luxuryGoldBright = Color(0xFFFFDF73)
val LuxuryGoldMuted = Color(0xFFAA7C11) // soft amber-gold
val LuxuryGoldAmber = Color(0xFFF59E0B) // amber gold
val GoldGlowFocus = Color(0xFFFFD700)
/**
 * Same RGB as luxuryGoldPrimary at alpha 0x66, 102/255 or 40% opacity.
 */
val goldGlassBorder = Color(0x66D4AF37)

// Polished Silver Trim
val platinumSilver = Color(0xFFE5E7EB)
val brushedSilver = Color(0xFFC0C4CC)
/**
 * platinumSilver's RGB at alpha 0x33, 51/255 or 20% opacity, fainter than the gold border.
 */
val silverGlassBorder = Color(0x33E5E7EB)

// Obsidian Borders & Tiles
val graniteBorderSubtle = Color(0xFF262A35)
val graniteTileGold = Color(0xFFC59B27) // gold tile stroke
val GraniteTileSilver = Color(0xFF4B5563) // slate-silver tile stroke
val GraniteTileOnyx = Color(0xFF1F232B) // dark onyx tile stroke
val graniteTextPrimary = Color(0xFFF3F4F6)
val graniteTextMuted = Color(0xFF9CA3AF)
val graniteTextDim = Color(0xFF6B7280)

// Core SpaceVoid Background Ecosystem
val spaceVoidBg = Color(0xFF0C1425) // sleek deep slate blue/black canvas
val cardOnyxBg = Color(0xFF121E34) // lifted dark card surface
val inputContainerBg = Color(0xFF192842) // clean dark input block
val textMutedGray = Color(0xFF8A9BB0)

// Accent & Action Selectors
val neonGreenGlow = Color(0xFF00FF66)
val brightActionBlue = Color(0xFF007FFF)
val VibrantCyan = Color(0xFF00E5FF)
/**
 * Same value as GoldGlowFocus; changing one does not change the other.
 */
val goldFavorite = Color(0xFFFFD700)

// Colored Tiles
val standardRowBlue = Color(0xFF0055FF)
val TileRed = Color(0xFFCC0000)
val TileCyan = Color(0xFF00A3FF)
/**
 * Same value as standardRowBlue.
 */
val TileBlue = Color(0xFF0055FF)
val TileGreen = Color(0xFF008800)
val TilePurple = Color(0xFF5522AA)
val TileOrange = Color(0xFFFF5500)
val TileYellow = Color(0xFFD4A000)
val TilePink = Color(0xFFE5097F)
val TileDarkBlue = Color(0xFF0033AA)

// Other
val absoluteBlackBg = Color(0xFF050505)
val darkCharcoalBlock = Color(0xFF101010)
val dangerCrimson = Color(0xFFFF1744)
val dimMutedText = Color(0xFF222222)
