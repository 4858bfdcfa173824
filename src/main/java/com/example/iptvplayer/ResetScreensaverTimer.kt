/*
 * Hides the screensaver and restarts the idle count by stamping the activity's last-activity time
 * with now.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState

internal class ResetScreensaverTimer(
    private val activity: MainActivity,
    private val isScreensaverActive: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        activity.lastUserActivityTimestamp = System.currentTimeMillis()
        isScreensaverActive.value = false
    }
}
