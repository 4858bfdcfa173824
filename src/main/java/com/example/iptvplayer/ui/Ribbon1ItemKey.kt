package com.example.iptvplayer.ui

internal class Ribbon1ItemKey(
    private val activeRibbon1Items: List<String>
) : (Int) -> String {
    override fun invoke(index: Int): String {
        // The index wraps around the list; an empty list throws ArithmeticException.
        return "r1_${index}_${activeRibbon1Items[index % activeRibbon1Items.size]}"
    }
}
