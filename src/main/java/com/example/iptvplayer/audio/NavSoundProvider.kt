package com.example.iptvplayer.audio

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

// CompositionLocal permettant d'accéder au manager depuis n'importe quel @Composable
val LocalNavSound = staticCompositionLocalOf<NavigationSoundManager?> { null }

/**
 * Provides the manager, with its sounds loaded, to the wrapped Compose tree.
 */
@Composable
fun NavSoundProvider(content: @Composable () -> Unit) {
    val ctx = LocalContext.current
    // remember keeps one manager per composition; loadSounds runs again whenever the provider
    // re-enters composition.
    val manager = remember {
        NavigationSoundManager.getInstance(ctx).also { it.loadSounds() }
    }
    CompositionLocalProvider(LocalNavSound provides manager, content = content)
}
