package com.example.iptvplayer

import androidx.compose.runtime.MutableState

// 5. Disable Adult Vault Mode
class DisableAdultVaultAction(
    private val isAdultVaultMode: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        isAdultVaultMode.value = false
    }
}
