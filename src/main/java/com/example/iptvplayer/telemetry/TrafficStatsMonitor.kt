/*
 * Samples this app's received-byte counter on an IO coroutine at a fixed interval, turns each rise
 * into a kilobits-per-second figure and publishes it on a shared flow. A throttle warning follows
 * whenever that figure is positive but below a floor. Callers collect telemetryEvents, then call
 * startMonitoring, which first cancels any earlier loop, and stopMonitoring to end it; monitorJob
 * is the only state the two share.
 */
package com.example.iptvplayer.telemetry

import android.net.TrafficStats
import android.os.Process
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TrafficStatsMonitor(private val coroutineScope: CoroutineScope) {

    /**
     * With no replay or buffer, events emitted while nobody collects are dropped, and emit
     * suspends until every current collector takes the event.
     */
    private val _telemetryEvents = MutableSharedFlow<NetworkTelemetryEvent>()
    val telemetryEvents: SharedFlow<NetworkTelemetryEvent> = _telemetryEvents.asSharedFlow()

    private var monitorJob: Job? = null

    fun startMonitoring(samplingMs: Long = 2500, throttleFloorKbps: Long = 900) {
        stopMonitoring()
        monitorJob = coroutineScope.launch(Dispatchers.IO) {
            var previousRxBytes = TrafficStats.getUidRxBytes(Process.myUid())
            var lastTimestamp = System.currentTimeMillis()

            while (isActive) {
                delay(samplingMs)
                val currentRxBytes = TrafficStats.getUidRxBytes(Process.myUid())
                val currentTimestamp = System.currentTimeMillis()

                // A falling, unchanged or unsupported counter emits nothing, yet the baselines
                // below still move forward.
                if (previousRxBytes != TrafficStats.UNSUPPORTED.toLong() && currentRxBytes > previousRxBytes) {
                    val deltaBytes = currentRxBytes - previousRxBytes
                    val deltaTime = (currentTimestamp - lastTimestamp) / 1000.0
                    if (deltaTime > 0) {
                        // Bytes received in the interval converted to kilobits per second
                        val measuredKbps = (deltaBytes * 8 / 1000 / deltaTime).toLong()
                        _telemetryEvents.emit(NetworkTelemetryEvent.ThroughputMetrics(measuredKbps))

                        // Fewer than 125 bytes rounds to 0 kbps and is excluded, as is a value
                        // equal to the floor.
                        if (measuredKbps in 1 until throttleFloorKbps) {
                            _telemetryEvents.emit(NetworkTelemetryEvent.CriticalThrottleWarning)
                        }
                    }
                }
                previousRxBytes = currentRxBytes
                lastTimestamp = currentTimestamp
            }
        }
    }

    fun stopMonitoring() {
        monitorJob?.cancel()
        monitorJob = null
    }
}
