/*
 * An immutable link between two nodes given by index; isTrunk is false unless set.
 */
package com.example.iptvplayer.ui.neural

internal data class SynapseEdge(
    val fromIndex: Int,
    val toIndex: Int,
    val isTrunk: Boolean = false
)
