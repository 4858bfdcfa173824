// The start command (README, "Start"); not a test: only the Maven profile "start" compiles and runs it.
// It starts MainApplication and MainActivity under Robolectric on a TV-sized window with the portal
// stand-in of stubs/ started, hands the steps of -Dkeys to the activity as a remote would (a key name
// such as DPAD_DOWN, ENTER, BACK or 7 is pressed and released through dispatchKeyEvent, text:abc types
// abc, wait:N lets N seconds pass), lets the clock run after each step, then prints the texts on screen
// (">" marks the focused one) and writes a screenshot to -Dout (app/target/start by default).
package com.example.iptvplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowInputEvent
import stubs.PortalStandIn

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartCommand {
    private val roots = mutableListOf<ViewRootForTest>()

    @Test
    fun start() {
        PortalStandIn.start()
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        // Frames come as the clock runs, so the screens' endless animations let the looper idle.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val out = File(System.getProperty("out") ?: "target/start").apply { mkdirs() }
        val steps = System.getProperty("keys").orEmpty().split(" ").filter { it.isNotBlank() }
        (listOf("start") + steps).forEachIndexed { i, step ->
            when {
                i == 0 -> {}
                step.startsWith("wait:") -> run(step.removePrefix("wait:").toLong() * 1000)
                step.startsWith("text:") -> KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
                    .getEvents(step.removePrefix("text:").toCharArray()).forEach { activity.dispatchKeyEvent(it); run(50) }
                else -> KeyEvent.keyCodeFromString("KEYCODE_$step").let { code ->
                    for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(
                        KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0, 0, 1, 0, 0, InputDevice.SOURCE_DPAD)
                            .also { Shadow.extract<ShadowInputEvent>(it).setDevice(remote) })
                }
            }
            run(1500)
            println("[$i] $step")
            roots.filter { it.view.isAttachedToWindow }.forEach { root ->
                root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
                    .sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
                    .forEach { node ->
                        val texts = (node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
                            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText))).joinToString(" ") { it.text }
                        val focused = node.config.getOrNull(SemanticsProperties.Focused) == true
                        if (texts.isNotBlank()) println((if (focused) "  > " else "    ") + texts.replace('\n', ' '))
                    }
            }
            val decor = activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            File(out, "step-$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        activity.finish()
    }

    // The remote: a D-pad device, which the text fields tell from a virtual keyboard.
    private val remote = InputDevice.Builder().setId(1).setName("remote").setSources(InputDevice.SOURCE_DPAD).build()

    // The app's clock (the main looper) runs in small steps while its background work runs in real time.
    private fun run(millis: Long) {
        repeat((millis / 50).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }
}
