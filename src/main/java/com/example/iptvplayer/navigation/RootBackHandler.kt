package com.example.iptvplayer.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable

/**
 * Handles Back only while the back stack stands at its root entry; deeper entries leave Back to
 * the handlers of their own screens.
 */
@Composable
fun RootBackHandler(backStackManager: BackStackManager, onBackAtRoot: () -> Unit) {
    BackHandler(enabled = backStackManager.isAtRoot(), onBack = onBackAtRoot)
}
