/*
 * Binds one service name to the selection callback and passes it on each invocation.
 */
package com.example.iptvplayer.ui

internal class ShortcutTileSelectAction(
    private val onShortcutSelected: (String) -> Unit,
    private val service: String
) : () -> Unit {
    override fun invoke() = onShortcutSelected(service)
}
