/*
 * Holds one service string and forwards it to onShortcutSelected when invoked.
 */
package com.example.iptvplayer.ui

class ShortcutClickSecond(private val onShortcutSelected: (String) -> Unit, private val service: String) : () -> Unit {
    override fun invoke() {
        onShortcutSelected(service)
    }
}
