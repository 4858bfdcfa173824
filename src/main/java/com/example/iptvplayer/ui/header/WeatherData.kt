/*
 * Holds one weather reading; every field has a default, so WeatherData() builds a complete value.
 */
package com.example.iptvplayer.ui.header

data class WeatherData(
    val tempF: Int = 72,
    val condition: String = "Partly Cloudy",
    val emoji: String = "🌤",
    val humidity: Int = 50,
    val windMph: Int = 8
)
