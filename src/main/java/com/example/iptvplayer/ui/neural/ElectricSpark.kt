/*
 * Mutable state of one spark moving between two nodes referenced by integer indices.
 */
package com.example.iptvplayer.ui.neural

import androidx.compose.ui.graphics.Color
import kotlin.random.Random

/**
 * jitterSeed defaults to a random value from 0 to 999, so sparks differ unless a seed is passed.
 */
internal class ElectricSpark(
    var fromNode: Int,
    var toNode: Int,
    var progress: Float,
    val speed: Float,
    val sparkColor: Color,
    val sparkType: SparkType,
    var jitterSeed: Int = Random.nextInt(1000)
)
