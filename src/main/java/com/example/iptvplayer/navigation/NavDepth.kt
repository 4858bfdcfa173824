/*
 * Navigation levels stacked by BackStackManager, with HOME as the root.
 */
package com.example.iptvplayer.navigation

enum class NavDepth {
    HOME,
    CATEGORY,
    CONTENT_DETAIL,
    PLAYER,
    EPG_GUIDE,
    SETTINGS
}
