/*
 * Lists the five kinds of spark that ElectricSpark.sparkType can hold.
 */
package com.example.iptvplayer.ui.neural

enum class SparkType {
    LIGHTNING_BOLT,
    GOLD_PLASMA,
    SILVER_ION,
    IONIC_PULSE,
    ELECTRIC_CYAN_INTELLIGENCE
}
