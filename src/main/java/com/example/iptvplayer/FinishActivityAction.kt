/*
 * Wraps MainActivity.finish as a no-argument callback that closes the activity.
 */
package com.example.iptvplayer

class FinishActivityAction(
    private val activity: MainActivity
) : () -> Unit {
    override operator fun invoke() = activity.finish()
}
