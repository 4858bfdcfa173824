/*
 * Holds a place name, its region and its coordinates. Every field has a default, so LocationData()
 * needs no arguments.
 */
package com.example.iptvplayer.ui.header

data class LocationData(
    val city: String = "Indio",
    val region: String = "California",
    val lat: Double = 33.7206,
    val lon: Double = -116.2156
)
