/*
 * Forwards a service name to the activity's deep-link shortcut launcher.
 */
package com.example.iptvplayer

internal class DeepLinkShortcut(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(serviceName: String) {
        activity.launchDeepLinkShortcut(activity, serviceName)
    }
}
