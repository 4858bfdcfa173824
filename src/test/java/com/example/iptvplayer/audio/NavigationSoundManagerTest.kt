/*
 * Checks the tones NavigationSoundManager generates, through Robolectric's SoundPool shadow.
 * Loading is awaited by polling, a second play within 60 ms of the last is not heard, and mode OFF
 * plays nothing.
 */
package com.example.iptvplayer.audio

import android.content.Context
import android.media.SoundPool
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(AndroidJUnit4::class)
class NavigationSoundManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun generatedTonesPlayAtMostOnceIn60MsAndNotWhenOff() {
        val sounds = NavigationSoundManager.getInstance(context)
        // The pool field is private, so reflection reads it to reach the shadow's record of played
        // paths.
        val pool = shadowOf(NavigationSoundManager::class.java.getDeclaredField("pool").apply { isAccessible = true }.get(sounds) as SoundPool)
        fun tone(name: String) = File(context.cacheDir, name).absolutePath
        // Moves the system clock 60 ms on so the next play falls outside the previous one's
        // window.
        fun later() = ShadowSystemClock.advanceBy(Duration.ofMillis(60))

        sounds.loadSounds()
        // The low tone loads last: once it plays, all three are loaded.
        repeat(200) { if (!pool.wasPathPlayed(tone("tone_220_70.wav"))) { later(); Thread.sleep(10); sounds.play(NavSound.BOUNDARY) } }
        assertTrue(pool.wasPathPlayed(tone("tone_220_70.wav")))

        later()
        sounds.play(NavSound.SELECTION)
        // Comes right after SELECTION with no clock advance, so it must not play, as the next
        // assertion checks.
        sounds.play(NavSound.FOCUS_MOVE)
        assertTrue(pool.wasPathPlayed(tone("tone_880_85.wav")))
        assertFalse(pool.wasPathPlayed(tone("tone_440_55.wav")))
        later()
        sounds.play(NavSound.FOCUS_MOVE)
        assertTrue(pool.wasPathPlayed(tone("tone_440_55.wav")))

        // Forgets the earlier plays so the OFF check sees only new ones.
        pool.clearPlayed()
        sounds.mode = SoundMode.OFF
        later()
        sounds.play(NavSound.SELECTION)
        assertFalse(pool.wasPathPlayed(tone("tone_880_85.wav")))
        // Puts the mode back after the OFF check.
        sounds.mode = SoundMode.CUSTOM
    }
}
