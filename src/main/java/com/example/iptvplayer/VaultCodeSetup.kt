/*
 * Installs a callback on MainActivity that turns adult vault mode on and opens the main hub when
 * the global vault code is triggered. VaultCodeSetup only assigns the handler, and
 * VaultCodeTriggerAction does the work through the activity's lifecycle scope.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VaultCodeSetup(
    private val activity: MainActivity,
    private val isAdultVaultMode: MutableState<Boolean>,
    private val currentScreen: MutableState<AppWorkflowState>
) {
    suspend operator fun invoke() {
        activity.onGlobalVaultCodeTriggered = VaultCodeTriggerAction(activity, isAdultVaultMode, currentScreen)
    }
}

class VaultCodeTriggerAction(
    private val activity: MainActivity,
    private val isAdultVaultMode: MutableState<Boolean>,
    private val currentScreen: MutableState<AppWorkflowState>
) : () -> Unit {
    override fun invoke() {
        // Dispatchers.Main keeps the state writes on the main thread wherever the trigger fires,
        // and the coroutine ends with the activity's lifecycle.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            isAdultVaultMode.value = true
            currentScreen.value = AppWorkflowState.MAIN_HUB
        }
    }
}
