package com.example.iptvplayer.ui

// No-op callback.
internal object MainStreamingDashboardNoOp7 : () -> Unit {
    /**
     * Being an object, every reference shares one instance, so identity comparisons match.
     */
    override fun invoke() = Unit
}
