/*
 * Four-string callback that ignores every argument and returns nothing.
 */
package com.example.iptvplayer.ui

internal object NoOpStringsCallback : (String, String, String, String) -> Unit {
    override fun invoke(
        first: String,
        second: String,
        third: String,
        fourth: String
    ) {
    }
}
