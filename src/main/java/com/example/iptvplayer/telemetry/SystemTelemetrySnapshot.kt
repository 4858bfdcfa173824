/*
 * Holds one immutable set of device, memory, network and playback readings as display-ready
 * values; hardware and OS fields fill themselves from Build, Runtime and SystemClock, while
 * counters default to zero until a caller passes measured values.
 */
package com.example.iptvplayer.telemetry

import android.os.Build
import android.os.SystemClock

/**
 * Defaults are evaluated on each construction, so uptime reflects that moment: 5,400,000 ms
 * elapsed gives "1.5 hrs", formatted with the default locale.
 */
data class SystemTelemetrySnapshot(
    // Hardware/OS
    val modelName: String = "${Build.MANUFACTURER} ${Build.MODEL}",
    val osVersion: String = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
    val cpuAbi: String = Build.SUPPORTED_ABIS.firstOrNull() ?: "x86_64",
    val cpuCores: Int = Runtime.getRuntime().availableProcessors(),
    val systemUptimeHours: String = String.format("%.1f hrs", SystemClock.elapsedRealtime() / (1000.0 * 60 * 60)),

    // RAM/Memory
    val totalRamMb: Long = 0L,
    val usedRamMb: Long = 0L,
    val freeRamMb: Long = 0L,
    val ramUsagePercent: Int = 0,

    // Network
    val networkType: String = "Wi-Fi 802.11ax",
    val ipAddress: String = "192.168.1.100",
    val linkSpeedMbps: Int = 0,
    val downloadKbps: Long = 0L,
    val totalReceivedMb: Double = 0.0,
    val latencyMs: Long = 0L,
    val packetDropRatePercent: Double = 0.0,

    // Player Codecs
    val activeStreamCodec: String = "H.265 / HEVC Main10 (Hardware Accelerated)",
    val audioCodec: String = "AAC-LC Stereo / 48 kHz 324 kbps",
    val resolutionFps: String = "3840x2160 @ 60 FPS"
)
