/*
 * Effect result that stops the held manager's updates when Compose disposes the effect.
 */
package com.example.iptvplayer.ui.header

import androidx.compose.runtime.DisposableEffectResult

internal class TelemetryManagerDisposable(private val mgr: TelemetryManager) : DisposableEffectResult { override fun dispose() { mgr.stopUpdates() } }
