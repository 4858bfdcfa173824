/*
 * Stateless singleton () -> Unit; calling it changes nothing and returns.
 */
package com.example.iptvplayer.ui.header

internal object NoOpExitVaultMode : () -> Unit { override fun invoke() {  } }
