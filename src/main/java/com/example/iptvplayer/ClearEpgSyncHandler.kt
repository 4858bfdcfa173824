/*
 * Prepares a fresh EPG sync by storing zero as the last sync time, emptying the ribbon cache and
 * routing to the recompiling loader.
 */
package com.example.iptvplayer

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.example.iptvplayer.ui.RibbonCache

class ClearEpgSyncHandler(
    private val sharedPrefs: SharedPreferences,
    private val currentScreen: MutableState<AppWorkflowState>
) : () -> Unit {
    override operator fun invoke() {
        sharedPrefs.edit().putLong("last_epg_sync_timestamp", 0L).apply()
        RibbonCache.clear()
        // The screen change comes last, after both resets.
        currentScreen.value = AppWorkflowState.RECOMPILING_LOADER
    }
}
