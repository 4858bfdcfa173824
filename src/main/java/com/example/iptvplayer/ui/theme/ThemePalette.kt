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
            paletteSpaceVoidBg = absoluteBlackBg,
            paletteCardOnyxBg = darkCharcoalBlock,
            paletteCardOnyxBgTransparent = darkCharcoalBlock.copy(alpha = 0.85f),
            paletteInputContainerBg = absoluteBlackBg,
            paletteTextPrimaryWhite = dangerCrimson,
            paletteTextMutedGray = dimMutedText,
            paletteTextMutedGrayTransparent = dimMutedText,
            paletteNeonGreenGlow = dangerCrimson,
            paletteBrightActionBlue = darkCharcoalBlock,
            paletteBrightActionBlueSubtle = absoluteBlackBg,
            paletteGoldFavorite = absoluteBlackBg,
            paletteStandardRowBlue = darkCharcoalBlock,
            paletteNeonCrimsonRed = dangerCrimson,
            paletteSelectionDimGray = dimMutedText
        )
    }

    // There is no else branch, so a new AppThemeMode value needs its own branch here before this
    // compiles.
    return when (themeMode) {
        // Slot names describe roles, not hues. Here the "Blue" and "CrimsonRed" slots hold gold
        // values, and the favorite slot holds a border color.
        AppThemeMode.DARK_GRANITE_GOLD_SILVER -> SyncStreamColors(
            paletteSpaceVoidBg = graniteBlackVoid,
            paletteCardOnyxBg = graniteDarkCard,
            paletteCardOnyxBgTransparent = graniteGlassCard,
            paletteInputContainerBg = graniteInputBg,
            paletteTextPrimaryWhite = graniteTextPrimary,
            paletteTextMutedGray = graniteTextMuted,
            paletteTextMutedGrayTransparent = graniteTextDim,
            paletteNeonGreenGlow = luxuryGoldBright,
            paletteBrightActionBlue = luxuryGoldPrimary,
            paletteBrightActionBlueSubtle = graniteBorderSubtle,
            paletteGoldFavorite = goldGlassBorder,
            paletteStandardRowBlue = graniteTileGold,
            paletteNeonCrimsonRed = luxuryGoldPrimary,
            paletteSelectionDimGray = platinumSilver
        )

        // The translucent variants come from the base colors: card at 0.8 alpha and muted text at
        // 0.6 alpha. The crimson slot takes goldFavorite.
        AppThemeMode.CYBERPUNK_ORIGINAL -> SyncStreamColors(
            paletteSpaceVoidBg = spaceVoidBg,
            paletteCardOnyxBg = cardOnyxBg,
            paletteCardOnyxBgTransparent = cardOnyxBg.copy(alpha = 0.8f),
            paletteInputContainerBg = inputContainerBg,
            paletteTextPrimaryWhite = Color.White,
            paletteTextMutedGray = textMutedGray,
            paletteTextMutedGrayTransparent = textMutedGray.copy(alpha = 0.6f),
            paletteNeonGreenGlow = neonGreenGlow,
            paletteBrightActionBlue = brightActionBlue,
            paletteBrightActionBlueSubtle = Color(0xFF16253B),
            paletteGoldFavorite = Color(0x3300E5FF),
            paletteStandardRowBlue = standardRowBlue,
            paletteNeonCrimsonRed = goldFavorite,
            paletteSelectionDimGray = platinumSilver
        )

        // This is the same palette the VAULT uiMode override returns.
        AppThemeMode.STEALTH_VAULT -> SyncStreamColors(
            paletteSpaceVoidBg = absoluteBlackBg,
            paletteCardOnyxBg = darkCharcoalBlock,
            paletteCardOnyxBgTransparent = darkCharcoalBlock.copy(alpha = 0.85f),
            paletteInputContainerBg = absoluteBlackBg,
            paletteTextPrimaryWhite = dangerCrimson,
            paletteTextMutedGray = dimMutedText,
            paletteTextMutedGrayTransparent = dimMutedText,
            paletteNeonGreenGlow = dangerCrimson,
            paletteBrightActionBlue = darkCharcoalBlock,
            paletteBrightActionBlueSubtle = absoluteBlackBg,
            paletteGoldFavorite = absoluteBlackBg,
            paletteStandardRowBlue = darkCharcoalBlock,
            paletteNeonCrimsonRed = dangerCrimson,
            paletteSelectionDimGray = dimMutedText
        )
    }
}
