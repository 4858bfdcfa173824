// The start command (README, "Start"); not a test: only the Maven profile "start" compiles and runs it.
// It starts MainApplication and MainActivity under Robolectric on a TV-sized window with the portal
// stand-in of stubs/ started, hands the steps of -Dkeys to the activity as a remote would (a key name
// such as DPAD_DOWN, ENTER, BACK or 7 is pressed and released, text:abc types abc, wait:N lets N seconds
// pass), lets the clock run after each step, then prints the texts on screen (content descriptions in
// brackets, ">" before the focused one), the intents handed to other apps and whether the activity is
// finishing, and writes a screenshot to -Dout (app/target/start by default).
package com.example.iptvplayer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartCommand {
    // Real time, as the app measures the screensaver's idle minute by the wall clock.
    @get:Rule
    val remote = TvRemote(realTime = true)

    @Test
    fun start() {
        remote.launch()
        val out = File(System.getProperty("out") ?: "target/start").apply { mkdirs() }
        val steps = System.getProperty("keys").orEmpty().split(" ").filter { it.isNotBlank() }
        (listOf("start") + steps).forEachIndexed { i, step ->
            when {
                i == 0 -> {}
                step.startsWith("wait:") -> remote.run(step.removePrefix("wait:").toLong() * 1000)
                step.startsWith("text:") -> remote.type(step.removePrefix("text:"))
                else -> remote.press(step)
            }
            remote.run(1500)
            println("[$i] $step")
            remote.screen().forEach { println("    $it") }
            generateSequence { shadowOf(remote.activity).nextStartedActivity }.forEach { println("    started: ${it.described()}") }
            if (remote.activity.isFinishing) println("    the activity is finishing")
            val decor = remote.activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            File(out, "step-$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** An intent's action, data and target package, and for a chooser the intent inside. */
    private fun Intent.described(): String = listOfNotNull(action, dataString, `package` ?: component?.packageName,
        getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.let { "(${it.described()})" }).joinToString(" ")
}
