package com.example.iptvplayer

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.network.EpgSyncManager
import com.example.iptvplayer.ui.RibbonCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EpgSyncOnConfirm(
    private val sharedPrefs: SharedPreferences,
    private val activity: MainActivity,
    private val channelDao: ChannelDao,
    private val currentScreen: MutableState<AppWorkflowState>,
) : () -> Unit {
    override fun invoke() {
        // Zeroed by the hub's Refresh and by a new login: the sync then downloads again instead of
        // using the cached epg.xml.
        val forceRefresh = sharedPrefs.getLong("last_epg_sync_timestamp", 0L) == 0L
        // Written before the credential check, so the sync time is recorded even when no sync is
        // started.
        sharedPrefs.edit()
            .putLong("last_epg_sync_timestamp", System.currentTimeMillis())
            .apply()

        val username = sharedPrefs.getString("saved_username", "") ?: ""
        val password = sharedPrefs.getString("saved_password", "") ?: ""
        // Only sync the EPG in the background when stored credentials exist.
        if (username.isNotBlank() && password.isNotBlank()) {
            // This runs on IO in the activity's lifecycle scope. The hub opens without waiting for
            // it, and the job is cancelled if the activity is destroyed.
            activity.lifecycleScope.launch(Dispatchers.IO) {
                EpgSyncManager.syncAndMapEpg(
                    context = activity.applicationContext,
                    channelDao = channelDao,
                    username = username,
                    password = password,
                    forceRefresh = forceRefresh,
                )
            }
        }

        RibbonCache.clear()
        currentScreen.value = AppWorkflowState.MAIN_HUB
    }
}
