package com.example.iptvplayer.telemetry

/**
 * Events of TrafficStatsMonitor: the measured throughput, and a warning when it falls under the
 * throttle floor.
 */
sealed class NetworkTelemetryEvent {
    data class ThroughputMetrics(val kbps: Long) : NetworkTelemetryEvent()
    object CriticalThrottleWarning : NetworkTelemetryEvent()
}
