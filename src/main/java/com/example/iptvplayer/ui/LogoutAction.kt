/*
 * Signs the user out when called as a no-argument function, removing the saved username and
 * password and switching off the custom playlist flag.
 */
package com.example.iptvplayer.ui

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

class LogoutAction(private val sharedPrefs: SharedPreferences, private val context: Context, private val onAddProvider: (String, String, String, String) -> Unit) : () -> Unit {
    override fun invoke() {
        sharedPrefs.edit()
            .remove("saved_username")
            .remove("saved_password")
            .putBoolean("is_using_custom_playlist", false)
            .putLong("last_epg_sync_timestamp", 0L)
            .apply()

        Toast.makeText(context, "Logged Out. Returning to Sign In...", Toast.LENGTH_SHORT).show()
        // apply() updates the in-memory preferences at once, so this callback with four empty
        // strings sees the cleared values.
        onAddProvider("", "", "", "")
    }
}
