/*
 * Callable object that only hides the exit dialog, by setting its shared flag to false.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

class DismissExitDialogAction(
    private val showExitAppreciationDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        showExitAppreciationDialog.value = false
    }
}
