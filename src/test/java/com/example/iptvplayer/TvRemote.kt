package com.example.iptvplayer

import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.platform.app.InstrumentationRegistry
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowInputEvent
import stubs.PortalStandIn

/**
 * Drives MainActivity as a TV remote does (host tests and the start command): out of touch mode, keys from a
 * D-pad device and typed text go to the top window (an open dialog, else the activity), the main looper's
 * clock runs in small steps while background work runs in real time, and the screen is read from the Compose
 * semantics of every window. As a rule it destroys the activity after each test and lets the looper drain,
 * so the next test's frames come.
 */
class TvRemote(private val realTime: Boolean = false) : ExternalResource() {
    private var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = controller!!.get()

    /** Starts the portal stand-in and MainActivity; frames come as the clock runs, so endless animations let it idle. */
    fun launch(): TvRemote {
        after()
        PortalStandIn.start()
        roots.clear()
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        ShadowChoreographer.setPaused(true)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        run(1000)
        return this
    }

    public override fun after() {
        controller?.pause()?.stop()?.destroy()
        controller = null
        run(100)
    }

    fun press(vararg keys: String) = keys.forEach { key ->
        val code = KeyEvent.keyCodeFromString("KEYCODE_$key")
        val window = window()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) if (!window.dispatchKeyEvent(
            KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0, 0, 1, 0, 0, InputDevice.SOURCE_DPAD)
                .also { Shadow.extract<ShadowInputEvent>(it).setDevice(dpad) })) moveFocus(window, action, code)
        run(300)
    }

    /** The root view of the window that takes keys: the top one while a dialog is open, else the activity's. */
    private fun window(): View = roots.map { it.view.rootView }
        .lastOrNull { it.isAttachedToWindow && it !== activity.window.decorView } ?: activity.window.decorView

    /** What the window does with a D-pad key nothing took: focus moves that way, or comes to the default view. */
    private fun moveFocus(root: View, action: Int, code: Int) {
        val direction = directions[code]?.takeIf { action == KeyEvent.ACTION_DOWN } ?: return
        val focused = root.findFocus() ?: return run { root.restoreDefaultFocus() }
        focused.focusSearch(direction)?.takeIf { it !== focused }?.requestFocus(direction) ?: root.dispatchUnhandledMove(focused, direction)
    }

    fun type(text: String) = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())
        .forEach { window().dispatchKeyEvent(it); run(50) }

    /** Lets the app's clock run for [millis], in 50 ms steps; with [realTime] at least as fast as the wall clock. */
    fun run(millis: Long) = repeat((millis / 50).toInt().coerceAtLeast(1)) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(if (realTime) 50 else 5)
    }

    private fun nodes(): List<SemanticsNode> = roots.filter { it.view.isAttachedToWindow }.flatMap { root ->
        // Nothing draws the windows here: layout is run first, and nodes Compose still counts as deactivated
        // (fresh lazy items, a layer just shown) are read too.
        root.measureAndLayoutForTest()
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true, skipDeactivatedNodes = false)
            .sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
    }

    private fun SemanticsNode.text() = (config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" } +
        (config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText))).map { it.text })
        .joinToString(" ").replace('\n', ' ')

    /**
     * The texts on screen, top to bottom, content descriptions in brackets; "> " marks the focused one, which
     * shows the texts of what it holds where it has none of its own (a ribbon tile).
     */
    fun screen(): List<String> = nodes().mapNotNull { node ->
        val focused = node.config.getOrNull(SemanticsProperties.Focused) == true
        val text = node.text().ifBlank { if (focused) node.held() else "" }
        if (text.isBlank()) null else (if (focused) "> " else "") + text
    }

    private fun SemanticsNode.held(): String = children.joinToString(" ") { "${it.text()} ${it.held()}".trim() }.trim()

    fun shows(text: String) = screen().any { text in it }

    /** Lets the clock run until [text] is on screen (at most [seconds]); returns whether it came. */
    fun waitFor(text: String, seconds: Int = 20): Boolean {
        repeat(seconds * 4) { if (shows(text)) return true; run(250) }
        return shows(text)
    }

    /** Moves focus to the element showing [text], then presses Enter on it, as a user does. */
    fun click(text: String) {
        focus(text)
        press("ENTER")
        run(200)
    }

    /**
     * Moves focus to the element showing [text], or where that takes no focus to the first element right of
     * it on its line (a directory row's programme cell), as the D-pad does.
     */
    fun focus(text: String) {
        waitFor(text, 5)
        val all = nodes()
        val focusable = all.filter { SemanticsActions.RequestFocus in it.config }
        val node = focusable.firstOrNull { text in it.text() } ?: all.firstOrNull { text in it.text() }?.let { label ->
            focusable.filter { it.boundsInRoot.left >= label.boundsInRoot.right && it.boundsInRoot.center.y in label.boundsInRoot.top..label.boundsInRoot.bottom }
                .minByOrNull { it.boundsInRoot.left }
        } ?: error("no focusable $text in ${screen()}")
        node.config[SemanticsActions.RequestFocus].action!!()
        run(200)
    }

    private val roots = mutableListOf<ViewRootForTest>()
    private val directions = mapOf(KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
        KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)
    private val dpad = InputDevice.Builder().setId(1).setName("remote").setSources(InputDevice.SOURCE_DPAD).build()
}
