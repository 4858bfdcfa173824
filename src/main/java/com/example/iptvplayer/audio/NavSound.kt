/*
 * Identifies the three navigation sounds, each mapped by the manager's play to its own generated
 * tone.
 */
package com.example.iptvplayer.audio

enum class NavSound { FOCUS_MOVE, SELECTION, BOUNDARY }
