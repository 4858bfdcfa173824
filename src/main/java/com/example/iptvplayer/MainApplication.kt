package com.example.iptvplayer

import android.app.Application
import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder
import com.example.iptvplayer.data.AppDatabase

class MainApplication : Application() {

    // App-wide database, opened on first access
    val database by lazy { AppDatabase.getDatabase(this) }

    override fun onCreate() {
        super.onCreate()

        // Global image loader with SVG support
        val imageLoader = ImageLoader.Builder(this)
            .components {
                add(SvgDecoder.Factory()) 
            }
            .build()

        // Replaces Coil's default singleton, so every later image load can decode SVG.
        Coil.setImageLoader(imageLoader)
    }
}
