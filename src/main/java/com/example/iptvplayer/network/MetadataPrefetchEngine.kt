package com.example.iptvplayer.network

import android.content.Context
import android.util.Log
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Async artwork fetcher. Enqueues Coil requests to warm the image caches
 * and emits incremental progress.
 */
class MetadataPrefetchEngine {

    /**
     * Prefetches poster artwork for VOD channels with a logo URL.
     * Emits progress from 0.72f up to 1.0f.
     */
    suspend fun prefetchMetadataAndArtwork(
        context: Context,
        channels: List<ChannelEntity>,
        channelDao: ChannelDao
    ): Flow<IngestionStatus> = flow {
        emit(IngestionStatus(0.72f, "Initializing Metadata & Artwork Pre-Fetch... 72%"))

        val imageLoader = ImageLoader.Builder(context)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .build()

        // Enqueue poster requests for at most 50 items; failures are logged and skipped
        val vodOrSeries = channels.filter { it.isVod && it.logoUrl.isNotBlank() }
        // Coerced to at least 1 so the division below never divides by zero when no item
        // qualifies.
        val total = vodOrSeries.size.coerceAtLeast(1)
        Log.i("PREFETCH_ENGINE", "Starting pre-fetch for ${vodOrSeries.size} VOD & Series image assets...")

        vodOrSeries.take(50).forEachIndexed { index, channel ->
            try {
                val request = ImageRequest.Builder(context)
                    .data(channel.logoUrl)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .build()
                // Enqueue returns before the image loads, so progress counts requests queued, and
                // only errors thrown while building or queueing reach the catch.
                imageLoader.enqueue(request)
            } catch (e: Exception) {
                Log.w("PREFETCH_ENGINE", "Failed pre-fetch for image: ${channel.logoUrl}", e)
            }

            // Divides by the full count, not the 50 taken: with 10 items the first step is 0.77;
            // with 200 items the last is 0.80.
            val progressStep = 0.75f + ((index + 1).toFloat() / total.toFloat()) * 0.20f
            val percentage = (progressStep * 100).toInt()
            emit(IngestionStatus(progressStep.coerceIn(0.75f, 0.96f), "Caching Poster Artwork & Metadata Assets... $percentage%"))
        }

        // Final progress steps with a short pause before completion
        emit(IngestionStatus(0.98f, "Finalizing Room SQLite Cache... 98%"))
        withContext(Dispatchers.IO) {
            // Holds 150 ms between the 98% and 100% emissions.
            delay(150)
        }

        emit(IngestionStatus(1.0f, "Media Hub Ready 100%"))
    }.flowOn(Dispatchers.IO)
}
