/*
 * Defines three selectable app themes, each holding only a display title and a longer description
 * to show the user; no colors are attached to the modes here.
 */
package com.example.iptvplayer.ui.theme

/**
 * Declaration order sets each mode's ordinal and its place in entries or values().
 */
enum class AppThemeMode(val title: String, val description: String) {
    DARK_GRANITE_GOLD_SILVER(
        title = "Dark Granite, Gold & Silver Trim",
        description = "Luxury obsidian granite glassmorphic UI with imperial gold and brushed silver accents, powered by the 3D Neural Brain background."
    ),
    CYBERPUNK_ORIGINAL(
        title = "Original Cyberpunk Midnight",
        description = "Classic deep midnight slate canvas with electric cyan and neon green highlights."
    ),
    STEALTH_VAULT(
        title = "Stealth Camouflage",
        description = "Concealed pitch-black OLED surfaces with crimson accents."
    )
}
