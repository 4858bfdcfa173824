/*
 * Hosts the app's Compose screen and sees every key and touch event before normal dispatch. Each
 * event refreshes an activity timestamp and runs the registered interaction callbacks. Key presses
 * also feed a short rolling buffer, which fires a vault callback when it holds one of three fixed
 * sequences. onCreate must run first, because it sets the database DAO handed to the Compose root
 * and the player engine that onDestroy releases. launchDeepLinkShortcut maps a service name to app
 * packages and a web address, then tries launching an app, opening its store page and opening the
 * web address, in that order.
 */
package com.example.iptvplayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    private lateinit var db: com.example.iptvplayer.data.AppDatabase
    lateinit var playerEngine: com.example.iptvplayer.telemetry.IptvPlayerEngine
    val backStackManager = com.example.iptvplayer.navigation.BackStackManager()
    /**
     * Updated on every dispatched key or touch event, and starts at construction time.
     */
    var lastUserActivityTimestamp: Long = System.currentTimeMillis()
    /**
     * Run in list order on every key and touch dispatch, before the event reaches the view
     * hierarchy.
     */
    val onUserInteractionCallback = mutableListOf<() -> Unit>()
    
    /**
     * Rolling record of recently typed passcode characters, capped at the last 20.
     */
    private var globalPasscodeBuffer = ""
    /**
     * Time of the previous key-down, used to clear the buffer after a pause of more than five
     * seconds.
     */
    private var lastKeyTimestamp = 0L
    /**
     * Called on the UI thread when the buffer matches a vault sequence; while it is null, a match
     * does nothing.
     */
    var onGlobalVaultCodeTriggered: (() -> Unit)? = null

    /**
     * Does its bookkeeping for every key event, both down and up, and then always passes the event
     * on, so passcode detection never consumes keys that the screen would receive.
     */
    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        lastUserActivityTimestamp = System.currentTimeMillis()
        onUserInteractionCallback.forEach { it() }
        
        // Collect typed keys to detect the vault passcode
        if (event.action == android.view.KeyEvent.ACTION_DOWN) {
            val currentTime = System.currentTimeMillis()
            // A gap over 5000 ms starts a fresh sequence. For example, typing 2, 4, 2, waiting six
            // seconds and then typing 4, 2, 4 leaves only 424 in the buffer, so there is no match.
            if (currentTime - lastKeyTimestamp > 5000L) globalPasscodeBuffer = ""
            lastKeyTimestamp = currentTime
            
            // Digit and slash key codes map directly. Other keys fall back to their Unicode
            // character, which counts only when it is a letter, digit or slash, so keys such as
            // arrows add nothing.
            val mappedChar = when (event.keyCode) {
                android.view.KeyEvent.KEYCODE_0 -> '0'
                android.view.KeyEvent.KEYCODE_1 -> '1'
                android.view.KeyEvent.KEYCODE_2 -> '2'
                android.view.KeyEvent.KEYCODE_3 -> '3'
                android.view.KeyEvent.KEYCODE_4 -> '4'
                android.view.KeyEvent.KEYCODE_5 -> '5'
                android.view.KeyEvent.KEYCODE_6 -> '6'
                android.view.KeyEvent.KEYCODE_7 -> '7'
                android.view.KeyEvent.KEYCODE_8 -> '8'
                android.view.KeyEvent.KEYCODE_9 -> '9'
                android.view.KeyEvent.KEYCODE_SLASH -> '/'
                else -> {
                    val unicodeChar = event.unicodeChar.toChar()
                    if (unicodeChar.isLetterOrDigit() || unicodeChar == '/') unicodeChar else null
                }
            }
            
            if (mappedChar != null) {
                globalPasscodeBuffer += mappedChar
                // Keeping the last 20 characters bounds the buffer while still fitting the longest
                // sequence, which is 8 characters.
                if (globalPasscodeBuffer.length > 20) {
                    globalPasscodeBuffer = globalPasscodeBuffer.takeLast(20)
                }
                
                // contains rather than equals lets a match end anywhere in the buffer, so leading
                // stray keys, as in 9 9 2 4 2 4 2 4, still trigger it.
                if (globalPasscodeBuffer.contains("242424") ||
                    globalPasscodeBuffer.contains("247365") ||
                    globalPasscodeBuffer.contains("24/7/365")
                ) {
                    // Clearing before the callback stops the same digits from matching again on
                    // the next key press.
                    globalPasscodeBuffer = "" 
                    // Key events arrive on the UI thread, and runOnUiThread runs the callback at
                    // once when it is already on that thread.
                    runOnUiThread {
                        onGlobalVaultCodeTriggered?.invoke()
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Touch events get the same activity bookkeeping as keys but no passcode handling, then
     * continue to normal dispatch.
     */
    override fun dispatchTouchEvent(ev: android.view.MotionEvent): Boolean {
        lastUserActivityTimestamp = System.currentTimeMillis()
        onUserInteractionCallback.forEach { it() }
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Keeps the display awake while this window is visible, whether or not playback is
        // running.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        // The database belongs to the application object, and this activity does not close it in
        // onDestroy.
        db = (application as MainApplication).database
        val dao = db.channelDao()
        // Created with this activity as its context and released in onDestroy.
        playerEngine = com.example.iptvplayer.telemetry.IptvPlayerEngine(this)

        // Shared preferences handed to the theme
        val sharedPrefs = getSharedPreferences("sync_stream_prefs", Context.MODE_PRIVATE)
        
        // MainActivityRoot receives the preferences, this activity and the DAO, and the value it
        // returns is invoked as the composable content.
        setContent { MainActivityRoot(sharedPrefs, this, dao)() }
    }

    /**
     * Matching is case-insensitive and works on substrings, and the first matching branch wins, so
     * a name containing two keywords takes the earlier branch. Branches with an empty package list
     * skip the app and store steps and go straight to their web address.
     */
    fun launchDeepLinkShortcut(context: Context, serviceName: String) {
        val name = serviceName.trim().uppercase()
        // Names that match no branch fall back to a search URL built from the untrimmed original
        // name; for example, My Channel is encoded as My%20Channel.
        val (packageNames, webFallbackUrl) = when {
            name.contains("PLUTO") -> listOf("tv.pluto.android") to "https://pluto.tv"
            name.contains("TUBI") -> listOf("com.tubitv") to "https://tubitv.com"
            name.contains("XUMO") -> listOf("com.xumo.client") to "https://play.xumo.com"
            name.contains("ROKU") -> listOf("com.roku.remote") to "https://therokuchannel.roku.com"
            name.contains("PLEX") -> listOf("com.plexapp.android") to "https://plex.tv/live-tv"
            name.contains("SLING") -> listOf("com.sling") to "https://www.sling.com/freestream"
            name.contains("FREEVEE") -> listOf("com.amazon.imdb.tv.android.app") to "https://www.amazon.com/freevee"
            name.contains("REDBOX") -> listOf("com.redbox") to "https://www.redbox.com"
            name.contains("PBS") -> listOf("com.pbs.video") to "https://www.pbs.org/livestream"
            name.contains("NETFLIX") -> listOf("com.netflix.ninja", "com.netflix.mediaclient") to "https://www.netflix.com"
            name.contains("PRIME") || name.contains("AMAZON") -> listOf("com.amazon.amazonvideo.livingroom", "com.amazon.avod.thirdpartyclient") to "https://www.primevideo.com"
            name.contains("DISNEY") -> listOf("com.disney.disneyplus") to "https://www.disneyplus.com"
            name.contains("MAX") || name.contains("HBO") -> listOf("com.wbd.stream") to "https://www.max.com"
            name.contains("HULU") -> listOf("com.hulu.livingroomplus", "com.hulu.plus") to "https://www.hulu.com"
            name.contains("APPLE") -> listOf("com.apple.atve.amazon.appletv", "com.apple.atve.androidtv.appletv") to "https://tv.apple.com"
            name.contains("PARAMOUNT") -> listOf("com.cbs.ott", "com.cbs.app") to "https://www.paramountplus.com"
            name.contains("PEACOCK") -> listOf("com.peacocktv.peacockandroid") to "https://www.peacocktv.com"
            name.contains("ESPN") -> listOf("com.espn.score_center") to "https://plus.espn.com"
            name.contains("STARZ") -> listOf("com.bydeluxe.d3.android.program.starz") to "https://www.starz.com"
            name.contains("YOUTUBE") -> listOf("com.google.android.youtube.tv", "com.google.android.youtube") to "https://www.youtube.com"

            name.contains("PORNHUB") -> emptyList<String>() to "https://www.pornhub.com"
            name.contains("XVIDEOS") -> emptyList<String>() to "https://www.xvideos.com"
            name.contains("BRAZZERS") -> emptyList<String>() to "https://www.brazzers.com"
            name.contains("REALITY") -> emptyList<String>() to "https://www.realitykings.com"
            name.contains("NAUGHTY") -> emptyList<String>() to "https://www.naughtyamerica.com"
            name.contains("BANGBROS") -> emptyList<String>() to "https://www.bangbros.com"
            name.contains("EVIL") -> emptyList<String>() to "https://www.evilangel.com"
            name.contains("DIGITAL") -> emptyList<String>() to "https://www.digitalplayground.com"
            name.contains("BLACKED") -> emptyList<String>() to "https://www.blacked.com"
            name.contains("VIXEN") -> emptyList<String>() to "https://www.vixen.com"
            name.contains("TUSHY") -> emptyList<String>() to "https://www.tushy.com"
            name.contains("ONLYFANS") -> emptyList<String>() to "https://onlyfans.com"
            name.contains("CHATURBATE") -> emptyList<String>() to "https://chaturbate.com"
            name.contains("STRIPCHAT") -> emptyList<String>() to "https://stripchat.com"

            else -> emptyList<String>() to "https://www.google.com/search?q=${Uri.encode(serviceName)}"
        }
        
        var launched = false
        // Packages are tried in list order, and the loop stops at the first one that starts. A
        // package that is not installed gives a null intent and is skipped.
        for (packageName in packageNames) {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                try {
                    context.startActivity(launchIntent)
                    launched = true
                    break
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Reached when no package launched, including when the package list was empty.
        if (!launched) {
            if (packageNames.isNotEmpty()) {
                try {
                    // Only the first package gets a store page. If the store intent starts, the
                    // method returns without opening the web address.
                    val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${packageNames.first()}"))
                    context.startActivity(storeIntent)
                    return
                } catch (e: Exception) { }
            }
            // Reached when there are no packages or the store intent threw, for example because no
            // app handles market links.
            if (!launched && webFallbackUrl.isNotBlank()) {
                try {
                    val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(webFallbackUrl))
                    context.startActivity(webIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the engine created in onCreate; a recreated activity builds a new engine in its
        // own onCreate.
        playerEngine.releasePlayer()
    }
}
