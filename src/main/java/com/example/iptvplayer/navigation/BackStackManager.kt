/*
 * Holds a Compose-observable stack of navigation depths whose bottom entry is always HOME: push
 * skips a repeat of the top, and pop and popTo never remove the bottom.
 */
package com.example.iptvplayer.navigation

import androidx.compose.runtime.mutableStateListOf

class BackStackManager {
    private val stack = mutableStateListOf<NavDepth>(NavDepth.HOME)

    val current: NavDepth
        get() = stack.lastOrNull() ?: NavDepth.HOME

    fun isAtRoot(): Boolean = stack.size <= 1

    fun push(depth: NavDepth) {
        // Pushing PLAYER twice leaves one PLAYER on top.
        if (stack.lastOrNull() != depth) {
            stack.add(depth)
        }
    }

    // The root entry is never removed; returns null when already at root.
    fun pop(): NavDepth? {
        return if (stack.size > 1) {
            stack.removeLast()
            stack.lastOrNull()
        } else {
            null
        }
    }

    fun popTo(depth: NavDepth) {
        // If depth is absent, this unwinds all the way to the root entry.
        while (stack.size > 1 && stack.last() != depth) {
            stack.removeLast()
        }
    }

    fun reset() {
        stack.clear()
        stack.add(NavDepth.HOME)
    }
}
