/*
 * Synthesizes three short sine tones as WAV files in the cache directory and plays them through
 * one shared SoundPool for navigation feedback. getInstance hands out one instance per process.
 * loadSounds must run before play: each sound id stays -1 until its tone is generated and loaded
 * on an IO coroutine. play maps a NavSound to its id, does nothing when mode is OFF, and drops
 * calls that come too soon after the previous one.
 */
package com.example.iptvplayer.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.SystemClock
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NavigationSoundManager private constructor(private val ctx: Context) {

    companion object {
        @Volatile
        private var INSTANCE: NavigationSoundManager? = null
        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized keeps two threads from both creating one. Only the
         * application context is kept.
         */
        fun getInstance(ctx: Context): NavigationSoundManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: NavigationSoundManager(ctx.applicationContext)
                    .also { INSTANCE = it }
            }
    }

    var mode: SoundMode = SoundMode.CUSTOM

    private val pool = SoundPool.Builder()
        .setMaxStreams(4)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        ).build()

    /**
     * -1 marks a sound not yet loaded; play ignores any id that is not positive.
     */
    private var moveSoundId   = -1
    private var selectSoundId = -1
    private var boundSoundId  = -1

    // Anti-rafale : délai minimum entre deux sons (60ms)
    private var lastPlayMs = 0L
    private val minIntervalMs = 60L

    fun loadSounds() {
        CoroutineScope(Dispatchers.IO).launch {
            moveSoundId   = loadTone(440f, 55, 0.55f)   // son court, subtil
            selectSoundId = loadTone(880f, 85, 0.80f)   // son plus aigu
            boundSoundId  = loadTone(220f, 70, 0.30f)   // son grave, étouffé
        }
    }

    fun play(sound: NavSound) {
        if (mode == SoundMode.OFF) return
        val now = SystemClock.elapsedRealtime()
        // Calls within 60 ms are dropped, not queued. lastPlayMs is set before the id lookup, so
        // even a call for an unloaded sound blocks the next 60 ms.
        if (now - lastPlayMs < minIntervalMs) return   // anti-rafale
        lastPlayMs = now

        val id = when (sound) {
            NavSound.FOCUS_MOVE -> moveSoundId
            NavSound.SELECTION  -> selectSoundId
            NavSound.BOUNDARY   -> boundSoundId
        }
        // Plays at full volume on both channels, priority 1, loop 0 (once), rate 1 (normal speed).
        if (id > 0) pool.play(id, 1f, 1f, 1, 0, 1f)
    }

    fun release() = pool.release()

    // ── Génère un ton WAV procédural (enveloppe fade-in/fade-out) ──
    private fun loadTone(
        freqHz: Float,
        durationMs: Int,
        amplitude: Float    // 0.0 → 1.0
    ): Int {
        val sampleRate = 44100
        // Integer arithmetic: 55 ms gives 55 * 44100 / 1000 = 2425 samples, so dataSize is 4850
        // bytes.
        val numSamples = durationMs * sampleRate / 1000
        val dataSize   = numSamples * 2          // 16-bit mono

        val buf = ByteBuffer.allocate(dataSize + 44).order(ByteOrder.LITTLE_ENDIAN)

        // En-tête WAV 44 octets
        buf.put("RIFF".toByteArray())
        // The RIFF size counts everything after this field: the remaining 36 header bytes plus the
        // sample data.
        buf.putInt(dataSize + 36)
        buf.put("WAVE".toByteArray())
        buf.put("fmt ".toByteArray())
        buf.putInt(16)
        buf.putShort(1)                                           // PCM
        buf.putShort(1)                                           // Mono
        buf.putInt(sampleRate)
        // Byte rate and then block align for 16-bit mono, at 2 bytes per sample.
        buf.putInt(sampleRate * 2)
        buf.putShort(2)
        buf.putShort(16)
        buf.put("data".toByteArray())
        buf.putInt(dataSize)

        // Samples avec fade-in 5 % + fade-out 30 %
        for (i in 0 until numSamples) {
            val t        = i.toDouble()
            val total    = numSamples.toDouble()
            val envelope = when {
                // For 2425 samples the envelope rises from 0 over about the first 121 samples,
                // then falls after sample 1697 to about 0.0014 at the last one.
                t < total * 0.05  -> t / (total * 0.05)
                t > total * 0.70  -> 1.0 - (t - total * 0.70) / (total * 0.30)
                else              -> 1.0
            }
            val sample = (sin(freqHz * (2.0 * PI) * t / sampleRate)
                    * amplitude * envelope * Short.MAX_VALUE).toInt().toShort()
            buf.putShort(sample)
        }

        // Écrit dans un fichier temp et charge dans SoundPool
        val file = File(ctx.cacheDir, "tone_${freqHz.toInt()}_${ durationMs}.wav")
        FileOutputStream(file).use { it.write(buf.array()) }
        // Returns the id SoundPool assigns to this file, which play later passes back to the pool.
        return pool.load(file.absolutePath, 1)
    }
}
