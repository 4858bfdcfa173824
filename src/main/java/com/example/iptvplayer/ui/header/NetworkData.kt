/*
 * Holds network status values; the defaults describe a connected, non-wired link with four signal
 * bars.
 */
package com.example.iptvplayer.ui.header

data class NetworkData(
    val ssid: String = "SyncStream Net",
    val internalIp: String = "10.0.2.16",
    val signalBars: Int = 4,
    val isConnected: Boolean = true,
    val isWired: Boolean = false
)
