package com.example.iptvplayer.ui.theme

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.example.iptvplayer.ui.AppUiMode

// --- COMPOSITION LOCALS --- //

/**
 * Default fallback colors for the app, using the Dark Granite Gold & Silver palette.
 */
val LocalSyncStreamColors = staticCompositionLocalOf { getThemePaletteColors(AppThemeMode.DARK_GRANITE_GOLD_SILVER) }

/**
 * Provides the current selected theme mode to nested composables.
 */
val LocalAppThemeMode = compositionLocalOf<AppThemeMode> { AppThemeMode.DARK_GRANITE_GOLD_SILVER }

/**
 * Retrieves the exact [SyncStreamColors] palette configured for the given theme mode.
 * Supports optional [uiMode] override to apply Vault high-intensity stealth configuration,
 * ensuring background blocks, cards, texts, and active accents shift automatically.
 */
fun getThemePaletteColors(themeMode: AppThemeMode, uiMode: AppUiMode = AppUiMode.STANDARD): SyncStreamColors {
    // VAULT mode overrides themeMode entirely, so every theme gets the same crimson-on-black
    // palette here. It matches the STEALTH_VAULT branch value for value, so a change to one should
    // be copied to the other.
    if (uiMode == AppUiMode.VAULT) {
        // The translucent card is the charcoal block at 0.85 alpha. The transparent muted text has
        // no alpha reduction and is identical to the opaque one.
        return SyncStreamColors(
            background = absoluteBlackBg,
            surface = darkCharcoalBlock,
            surfaceGlass = darkCharcoalBlock.copy(alpha = 0.85f),
            inputBackground = absoluteBlackBg,
            textPrimary = dangerCrimson,
            textMuted = dimMutedText,
            textDim = dimMutedText,
            accentHighlight = dangerCrimson,
            actionButton = darkCharcoalBlock,
            subtleBorder = absoluteBlackBg,
            glassBorder = absoluteBlackBg,
            matrixTileColor = darkCharcoalBlock,
            favoriteGold = dangerCrimson,
            silverTrim = dimMutedText
        )
    }

    // There is no else branch, so a new AppThemeMode value needs its own branch here before this
    // compiles.
    return when (themeMode) {
        // Field names describe roles, not hues. Here actionButton and favoriteGold both hold the
        // primary gold, and glassBorder holds the gold border color.
        AppThemeMode.DARK_GRANITE_GOLD_SILVER -> SyncStreamColors(
            background = graniteBlackVoid,
            surface = graniteDarkCard,
            surfaceGlass = graniteGlassCard,
            inputBackground = graniteInputBg,
            textPrimary = graniteTextPrimary,
            textMuted = graniteTextMuted,
            textDim = graniteTextDim,
            accentHighlight = luxuryGoldBright,
            actionButton = luxuryGoldPrimary,
            subtleBorder = graniteBorderSubtle,
            glassBorder = goldGlassBorder,
            matrixTileColor = graniteTileGold,
            favoriteGold = luxuryGoldPrimary,
            silverTrim = platinumSilver
        )

        // The translucent variants come from the base colors: card at 0.8 alpha and muted text at
        // 0.6 alpha. favoriteGold takes goldFavorite.
        AppThemeMode.CYBERPUNK_ORIGINAL -> SyncStreamColors(
            background = spaceVoidBg,
            surface = cardOnyxBg,
            surfaceGlass = cardOnyxBg.copy(alpha = 0.8f),
            inputBackground = inputContainerBg,
            textPrimary = Color.White,
            textMuted = textMutedGray,
            textDim = textMutedGray.copy(alpha = 0.6f),
            accentHighlight = neonGreenGlow,
            actionButton = brightActionBlue,
            subtleBorder = Color(0xFF16253B),
            glassBorder = Color(0x3300E5FF),
            matrixTileColor = standardRowBlue,
            favoriteGold = goldFavorite,
            silverTrim = platinumSilver
        )

        // This is the same palette the VAULT uiMode override returns.
        AppThemeMode.STEALTH_VAULT -> SyncStreamColors(
            background = absoluteBlackBg,
            surface = darkCharcoalBlock,
            surfaceGlass = darkCharcoalBlock.copy(alpha = 0.85f),
            inputBackground = absoluteBlackBg,
            textPrimary = dangerCrimson,
            textMuted = dimMutedText,
            textDim = dimMutedText,
            accentHighlight = dangerCrimson,
            actionButton = darkCharcoalBlock,
            subtleBorder = absoluteBlackBg,
            glassBorder = absoluteBlackBg,
            matrixTileColor = darkCharcoalBlock,
            favoriteGold = dangerCrimson,
            silverTrim = dimMutedText
        )
    }
}
