/*
 * Plain value pairing a stream URL with a programme title.
 */
package com.example.iptvplayer.data

data class EpgUpdateTuple(val streamUrl: String, val epgTitle: String)
