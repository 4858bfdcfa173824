package com.example.iptvplayer.ui.header

// ── Data models ───────────────────────────────────────────────────────────────

data class TelemetryState(
    val location: LocationData = LocationData(),
    val weather: WeatherData   = WeatherData(),
    val network: NetworkData   = NetworkData(),
    val lastUpdated: Long      = 0L,
    val isLoading: Boolean     = false,
)
