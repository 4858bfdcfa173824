/*
 * Switches back from a custom playlist when called: it clears the custom playlist flag and zeroes
 * the EPG sync timestamp but, unlike logout, keeps the saved username and password.
 */
package com.example.iptvplayer.ui

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

class RevertToSyncStreamPortalAction(private val sharedPrefs: SharedPreferences, private val context: Context, private val onAddProvider: (String, String, String, String) -> Unit) : () -> Unit {
    override fun invoke() {
        sharedPrefs.edit()
            .putBoolean("is_using_custom_playlist", false)
            .putLong("last_epg_sync_timestamp", 0L)
            .apply()

        Toast.makeText(context, "Reverted to SyncStream 8K Portal.", Toast.LENGTH_LONG).show()
        onAddProvider.invoke("", "", "", "")
    }
}
