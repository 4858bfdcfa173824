/*
 * Draws an animated header logo: a gold word mark with a pulsing glow behind it and a highlight
 * that sweeps across it, with a small tagline underneath. One infinite transition drives two
 * floats. sweepPos moves the gradient's start and end points, and it also picks the gradient's
 * middle colour. pulseAlpha scales the alpha of the radial glow. Inside a fixed-size Box, three
 * layers are painted back to front: the glow canvas, a dark copy of the text offset for depth, and
 * then the gradient text. Because both values are read during composition, the logo redraws as
 * they animate.
 */
package com.example.iptvplayer.ui.header

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver

/**
 * SyncStream logo — gold word mark with a moving platinum/white shimmer and a version tagline.
 */
@Composable
fun HolographicBetaLogo(
    modifier: Modifier = Modifier
) {
    // Both animated values come from this one transition, so they run only while the composable
    // stays in composition. The label strings only name the animations for tooling.
    val infiniteTransition = rememberInfiniteTransition(label = "pristine_logo_anim")

    // Fluid tracking shimmer effect moving horizontally from -0.5f to 1.5f over 3.2 seconds
    val sweepPos by infiniteTransition.animateFloat(
        initialValue = -0.5f,
        targetValue = 1.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(3200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer_pos"
    )

    // Ambient pulse glow weight
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.7f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse_glow"
    )

    // In layer 3 the gradient runs horizontally from (sweepPos − 0.25)·300 to (sweepPos +
    // 0.25)·300. At sweepPos 0.5 that is 75 to 225, and at −0.5 it is −225 to −75, which is left
    // of the text. Its middle colour is white only while sweepPos is within −0.1..1.1. The sweep
    // is linear over a 2.0 range, so white shows for about 60% of each 3.2 s cycle, and bright
    // gold shows otherwise.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Core holographic word mark composite
        Box(
            modifier = Modifier
                .size(240.dp, 54.dp),
            contentAlignment = Alignment.Center
        ) {
            // LAYER 1 — Ambient gold glow behind text
            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                // The centre of the canvas, which fills the 240×54 dp box, so the glow sits behind
                // the middle of the word mark.
                val centerX = size.width / 2
                val centerY = size.height / 2
                // The gradient and the circle share the radius 0.65·width, so the glow fades to
                // fully transparent exactly at the circle's edge. At the centre the alpha is
                // pulseAlpha·0.25, which ranges from 0.175 to 0.25.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            luxuryGoldBright.copy(alpha = pulseAlpha * 0.25f),
                            Color.Transparent
                        ),
                        center = Offset(centerX, centerY),
                        radius = size.width * 0.65f
                    ),
                    radius = size.width * 0.65f,
                    center = Offset(centerX, centerY)
                )
            }

            // LAYER 2 — Shadow layer: thick Black text offset by (1.5dp, 1.5dp) for depth
            Text(
                text = "SYNCSTREAM",
                style = TextStyle(
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.SansSerif,
                    letterSpacing = 3.5.sp,
                    color = Color.Black.copy(alpha = 0.9f),
                    shadow = Shadow(
                        color = Color.Black,
                        offset = Offset(2f, 3f),
                        blurRadius = 8f
                    )
                ),
                modifier = Modifier.offset(x = 1.5.dp, y = 1.5.dp)
            )

            // LAYER 3 — Gradient text; the highlight turns white while the sweep is over the text
            Text(
                text = "SYNCSTREAM",
                style = TextStyle(
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.SansSerif,
                    letterSpacing = 3.5.sp,
                    brush = Brush.linearGradient(
                        colors = listOf(
                            luxuryGoldPrimary,
                            platinumSilver,
                            if (sweepPos in -0.1f..1.1f) Color.White else luxuryGoldBright,
                            luxuryGoldPrimary     // back to base
                        ),
                        start = Offset((sweepPos - 0.25f) * 300f, 0f),
                        end = Offset((sweepPos + 0.25f) * 300f, 54f)
                    ),
                    shadow = Shadow(
                        color = luxuryGoldPrimary.copy(alpha = 0.4f),
                        offset = Offset(0f, 0f),
                        blurRadius = 14f
                    )
                )
            )
        }

        // Premium tagline row
        Text(
            text = "SyncStream v1.3.0  ·  Quantum Edition",
            style = TextStyle(
                fontSize = 9.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 1.6.sp,
                color = platinumSilver.copy(alpha = 0.75f),
                textAlign = TextAlign.Center
            )
        )
    }
}
