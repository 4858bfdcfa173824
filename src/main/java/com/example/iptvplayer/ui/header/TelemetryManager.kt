/*
 * Keeps a Compose-observable TelemetryState refreshed by one coroutine that fetches from
 * TelemetryRepository, stores the result and then waits the repository's interval. startUpdates
 * replaces any running loop, and stopUpdates cancels it.
 */
package com.example.iptvplayer.ui.header

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TelemetryManager(private val ctx: Context) {

    var state by mutableStateOf(TelemetryState())
        private set

    private var job: Job? = null

    fun startUpdates(scope: CoroutineScope) {
        // Cancelling first keeps a single loop writing state when startUpdates is called twice.
        job?.cancel()
        job = scope.launch {
            while (true) {
                state = TelemetryRepository.fetch(ctx)
                if (!isActive) break
                delay(TelemetryRepository.UPDATE_INTERVAL_MS)
            }
        }
    }

    fun stopUpdates() {
        job?.cancel()
    }
}
