/*
 * Player screen state: loading, ready (live or not), or an error that may allow retry.
 */
package com.example.iptvplayer.ui.player

sealed class PlayerUiState {
    object Loading : PlayerUiState()
    data class Ready(val isLive: Boolean) : PlayerUiState()
    data class Error(val message: String, val isRetryable: Boolean) : PlayerUiState()
}
