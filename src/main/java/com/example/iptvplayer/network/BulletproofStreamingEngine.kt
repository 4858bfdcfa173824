package com.example.iptvplayer.network

import androidx.media3.datasource.DataSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ExtractorsFactory
import com.example.iptvplayer.telemetry.ResilientHttpDataSourceFactory
import okhttp3.OkHttpClient

/**
 * The player's network pieces: resilient HTTP data sources, the extractors for progressive
 * streams, and the client of the HEAD probe that resolves redirects.
 */
object BulletproofStreamingEngine {

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    fun createDataSourceFactory(): DataSource.Factory = ResilientHttpDataSourceFactory()

    fun createExtractorsFactory(): ExtractorsFactory = DefaultExtractorsFactory()
}
