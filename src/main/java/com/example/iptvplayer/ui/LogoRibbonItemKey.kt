/*
 * Builds ribbon item keys by index, cycling the service names with modulo.
 */
package com.example.iptvplayer.ui

internal class LogoRibbonItemKey(
    private val serviceNames: List<String>
) : (Int) -> String {
    override fun invoke(index: Int): String {
        return "r1_${index}_${serviceNames[index % serviceNames.size]}"
    }
}
