/*
 * Wraps runOptimization as a no-argument callback, capturing the coroutine scope, running flag and
 * status text it is given.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RunOptimizationAction(
    private val scope: CoroutineScope,
    private val isOptimizingNetwork: MutableState<Boolean>,
    private val optimizationStatus: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        runOptimization(
            scope = scope,
            isOptimizingNetwork = isOptimizingNetwork,
            optimizationStatus = optimizationStatus
        )
    }
}
