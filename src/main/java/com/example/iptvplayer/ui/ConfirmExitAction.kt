/*
 * Callable object that hides the exit dialog by clearing its flag, then calls the supplied exit
 * callback.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

class ConfirmExitAction(
    private val onExit: () -> Unit,
    private val showExitAppreciationDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        showExitAppreciationDialog.value = false
        onExit()
    }
}
