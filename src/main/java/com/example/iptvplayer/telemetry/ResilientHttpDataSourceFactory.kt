/*
 * Creates a separate ResilientHttpDataSource for each request, with five retries by default.
 */
package com.example.iptvplayer.telemetry

import androidx.media3.datasource.DataSource

class ResilientHttpDataSourceFactory(private val maxRetries: Int = 5) : DataSource.Factory {
    override fun createDataSource(): DataSource {
        return ResilientHttpDataSource(maxRetries)
    }
}
