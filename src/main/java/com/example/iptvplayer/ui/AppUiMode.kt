/*
 * Names the two interface modes the app can switch between.
 */
package com.example.iptvplayer.ui

enum class AppUiMode {
    STANDARD, VAULT
}
