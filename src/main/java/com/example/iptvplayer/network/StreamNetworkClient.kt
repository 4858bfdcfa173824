package com.example.iptvplayer.network

import okhttp3.OkHttpClient

/**
 * The OkHttp client shared by the playlist ingest (RealStreamParser).
 */
object StreamNetworkClient {
    val client: OkHttpClient = OkHttpClient()
}
