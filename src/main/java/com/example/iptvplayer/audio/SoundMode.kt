/*
 * Sound setting modes; play checks only for OFF, so CUSTOM and SYSTEM act alike.
 */
package com.example.iptvplayer.audio

enum class SoundMode { CUSTOM, SYSTEM, OFF }
