package com.example.iptvplayer.telemetry

/**
 * Holds process-wide stream counters that other code writes and that RealSystemTelemetryProvider
 * reads for latency and drop rate.
 */
object StreamTelemetryTracker {
    @Volatile
    var droppedChunks = 0
    @Volatile
    var totalChunks = 0
    @Volatile
    var lastChunkLatency = 0L
    @Volatile
    var currentPrefix = "https://primary-stream.example"

    /**
     * Returns a fraction: 3 dropped of 200 gives 0.015, and a zero chunk total gives 0.0 instead
     * of dividing by zero.
     */
    fun getPacketDropRate(): Double {
        if (totalChunks == 0) return 0.0
        return droppedChunks.toDouble() / totalChunks.toDouble()
    }
}
