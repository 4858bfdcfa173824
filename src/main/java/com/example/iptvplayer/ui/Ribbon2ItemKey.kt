/*
 * Builds list keys from the index and the wrapped item, so repeated items stay distinct.
 */
package com.example.iptvplayer.ui

class Ribbon2ItemKey(private val activeRibbon2Items: List<String>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return "r2_${index}_${activeRibbon2Items[index % activeRibbon2Items.size]}"
    }
}
