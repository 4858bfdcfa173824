/*
 * Draws an endlessly looping animated backdrop on a full-size Canvas. One infinite transition
 * drives three floats: a linear 0 to 1 phase that restarts every 8 s, a sway from -50 to 50 that
 * reverses over 6 s, and an alpha pulse from 0.35 to 0.65 over 2.5 s. Each frame paints layers in
 * order, each over the last: the gradient, two moving radial glows, three faint figures drawn by
 * the private helper, thirty rising dots and a bottom light strip. The helper is handed the Canvas
 * DrawScope and keeps no state.
 */
package com.example.iptvplayer.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.cos
import kotlin.math.sin

/**
 * The moving background of vault mode, behind the hub and the screensaver.
 */
@Composable
fun VaultVideoBackground(
    modifier: Modifier = Modifier
) {
    // Remembered across recompositions, so the three animated values below keep running instead of
    // restarting when the caller recomposes.
    val infiniteTransition = rememberInfiniteTransition(label = "moulin_moving_bg")

    // Continuous flow driving the waves, silhouettes and sparkles
    val lavaFlow by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(8000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "lava_flow"
    )

    // Dynamic light sweeps from side to side
    val lightSway by infiniteTransition.animateFloat(
        initialValue = -50f,
        targetValue = 50f,
        animationSpec = infiniteRepeatable(
            animation = tween(6000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "light_sway"
    )

    // Neon pulse alpha for pink/gold glowing parts
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.65f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse_alpha"
    )

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Size comes from the DrawScope on every draw, so all positions and radii scale with
            // whatever space the Box gets.
            val width = size.width
            val height = size.height

            // Background gradient (dark red-black through crimson back to black)
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF140104), // Top: Dark red-black
                        Color(0xFF2E040C), // Deep crimson
                        Color(0xFF5A0818), // Wine red
                        Color(0xFF820E24), // Glow: Crimson
                        Color(0xFF38050E), // Low: Dark maroon
                        Color(0xFF0D0103)  // Bottom: Near black
                    )
                ),
                size = size
            )

            // Theatrical Floor Light Spot (Moving Spotlight in top-right)
            val spotLightX = width * 0.75f + lightSway * 1.5f
            // 6.28 approximates 2π, so one lavaFlow cycle gives one full sine period, bobbing the
            // glow up to 30 px vertically, while the sway term shifts it up to 75 px horizontally.
            val spotLightY = height * 0.25f + sin(lavaFlow * 6.28f) * 30f
            // copy(alpha) replaces the alpha in the colour literal, so the pink centre's opacity
            // follows pulseAlpha between 0.35 and 0.65.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0x44FF2A6D).copy(alpha = pulseAlpha), // Glowing pink center
                        Color.Transparent
                    )
                ),
                radius = width * 0.42f,
                center = Offset(spotLightX, spotLightY)
            )

            // Gold atmospheric glow (moving in the lower-left)
            val shadowX = width * 0.2f - lightSway * 1.5f
            // The minus signs and cosine move this glow opposite to the pink one horizontally and
            // a quarter period out of step vertically.
            val shadowY = height * 0.75f - cos(lavaFlow * 6.28f) * 30f
            // The 0.8 factor makes the gold pulse run from 0.28 to 0.52.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0x33FFD700).copy(alpha = pulseAlpha * 0.8f), // Soft gold glow
                        Color.Transparent
                    )
                ),
                radius = width * 0.38f,
                center = Offset(shadowX, shadowY)
            )

            // Subtle swaying silhouettes near the stage floor
            val podiumScale = (height * 0.38f) / 180f
            // The helper's shapes reach 138 units above the base, and this scale maps 180 units to
            // 38% of the height. With a height of 1000 the scale is about 2.11, so the head top
            // sits about 291 px above the base line at 920.
            val podiumY = height * 0.92f

            for (i in 0 until 3) {
                // Adding 2 radians per index keeps the three figures swaying out of step.
                val timeOffset = lavaFlow * 6.28f + i * 2
                // The figures are anchored at 22%, 50% and 78% of the width and drift up to 15 px
                // sideways.
                val px = width * (0.22f + i * 0.28f) + sin(lavaFlow * 6.28f + i) * 15f
                drawSubtleSilhouettePodium(
                    drawScope = this,
                    x = px,
                    baseY = podiumY,
                    scale = podiumScale,
                    phase = timeOffset
                )
            }

            // Rising cabaret sparkles (gold dust)
            val sparkleCount = 30
            for (i in 0 until sparkleCount) {
                // A fixed start fraction per index is added to the shared phase and wrapped into
                // [0, 1). For i = 1 the start is 150 % 100 / 100 = 0.5, so at lavaFlow 0.7
                // progress is 0.2.
                val progress = ((i * 113 + 37) % 100 / 100f + lavaFlow) % 1.0f
                // The column is fixed per index, for example 0.9 of the width for i = 1, plus up
                // to 18 px of wobble.
                val sx = width * ((i * 67 + 23) % 100 / 100f) + sin(lavaFlow * 6.28f + i) * 18f
                // Progress 0 is the bottom edge. Each sparkle rises to the top once per 8 s cycle,
                // then wraps back to the bottom.
                val sy = height * (1.0f - progress)
                
                // sin(progress·π) is 0 at both ends and peaks at progress 0.5, giving alpha 0.55.
                // The sparkle is therefore invisible at the moment it wraps from top to bottom.
                val sparkleAlpha = sin(progress * 3.14159f).coerceIn(0f, 1f) * 0.55f
                val sparkleColor = if (i % 2 == 0) Color(0xFFFFD700) else Color(0xFFFF2A6D) // Gold and pink
                
                // Radius cycles through 2, 3 and 4 px by index.
                drawCircle(
                    color = sparkleColor.copy(alpha = sparkleAlpha),
                    radius = 2f + (i % 3).toFloat(),
                    center = Offset(sx, sy)
                )
            }

            // Bottom Stage Edge Light strip
            drawLine(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color(0xFFFFD700).copy(alpha = 0.5f),
                        Color(0xFFFF2A6D).copy(alpha = 0.5f),
                        Color.Transparent
                    )
                ),
                start = Offset(0f, height - 2f),
                end = Offset(width, height - 2f),
                strokeWidth = 3f
            )
        }
    }
}

/**
 * Draws one figure upward from baseY in units multiplied by scale: legs span -65 to 0, torso -120
 * to -65, and the head is centred at -130. The sway is applied with factors 0.3, 0.2 and 0.4, so
 * head, torso and legs shift by different amounts.
 */
private fun drawSubtleSilhouettePodium(
    drawScope: DrawScope,
    x: Float,
    baseY: Float,
    scale: Float,
    phase: Float
) {
    val silhouetteColor = Color(0x22000000) // Faint dark shadow
    
    // Horizontal sway of the figure
    val breathing = sin(phase) * 10f * scale
    
    // Head
    drawScope.drawCircle(
        color = silhouetteColor,
        radius = 8f * scale,
        center = Offset(x + breathing * 0.3f, baseY - 130f * scale)
    )
    // Torso
    drawScope.drawRoundRect(
        color = silhouetteColor,
        topLeft = Offset(x - 9f * scale + breathing * 0.2f, baseY - 120f * scale),
        size = Size(18f * scale, 55f * scale),
        cornerRadius = CornerRadius(6f * scale, 6f * scale)
    )
    // Legs
    drawScope.drawRoundRect(
        color = silhouetteColor,
        topLeft = Offset(x - 8f * scale + breathing * 0.4f, baseY - 65f * scale),
        size = Size(16f * scale, 65f * scale),
        cornerRadius = CornerRadius(4f * scale, 4f * scale)
    )
}
