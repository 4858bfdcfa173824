package com.example.iptvplayer.ui

/**
 * One programme of the player's EPG strip: its time span as display text and its title.
 */
data class EpgProgramEntry(val time: String, val title: String)
