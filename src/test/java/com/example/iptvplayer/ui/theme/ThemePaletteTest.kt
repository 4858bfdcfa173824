/*
 * Checks that getThemePaletteColors maps each AppThemeMode to its named colours, and that vault
 * mode gives the stealth palette whatever theme is chosen.
 */
package com.example.iptvplayer.ui.theme

import com.example.iptvplayer.ui.AppUiMode
import org.junit.Assert.assertEquals
import org.junit.Test

class ThemePaletteTest {
    @Test
    fun eachThemeModeGetsItsPaletteAndVaultModeIsCrimsonInEveryTheme() {
        val granite = getThemePaletteColors(AppThemeMode.DARK_GRANITE_GOLD_SILVER)
        assertEquals(listOf(graniteBlackVoid, luxuryGoldBright, luxuryGoldPrimary, goldGlassBorder),
            listOf(granite.background, granite.accentHighlight, granite.favoriteGold, granite.glassBorder))
        val cyber = getThemePaletteColors(AppThemeMode.CYBERPUNK_ORIGINAL)
        // The cyberpunk surface is the onyx card colour at 0.8 alpha.
        assertEquals(listOf(spaceVoidBg, cardOnyxBg.copy(alpha = 0.8f), neonGreenGlow, goldFavorite),
            listOf(cyber.background, cyber.surfaceGlass, cyber.accentHighlight, cyber.favoriteGold))
        val stealth = getThemePaletteColors(AppThemeMode.STEALTH_VAULT)
        assertEquals(listOf(absoluteBlackBg, dangerCrimson, dangerCrimson),
            listOf(stealth.background, stealth.textPrimary, stealth.accentHighlight))
        // Equality compares whole palettes, so vault mode returns every field of the stealth
        // palette for each theme.
        AppThemeMode.values().forEach { assertEquals(stealth, getThemePaletteColors(it, AppUiMode.VAULT)) }
    }
}
