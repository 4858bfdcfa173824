package com.example.iptvplayer.network

/**
 * Ingestion progress together with a human-readable status text.
 */
data class IngestionStatus(
    val progress: Float,
    val statusText: String
)
