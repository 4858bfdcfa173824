/*
 * Draws an animated full-screen cabaret scene in Compose: a red vertical backdrop, two sweeping
 * spotlight beams, a floor glow, four neon-edged pedestals, gilded cages over the middle two, four
 * silhouette dancers and drifting sparks. One infinite transition produces four looping floats,
 * and every frame the Canvas lambda reads them to rebuild the whole scene from the current size.
 * Each dancer is delegated to drawCurvyGoGoShadowDancer, which receives a floor line, a
 * height-derived scale, a phase and a pose index. Nothing is cached between frames; draw order
 * alone decides layering, so later shapes cover earlier ones.
 */
package com.example.iptvplayer.ui.screensaver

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
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun MoulinRougeScreensaverCanvas(
    modifier: Modifier = Modifier,
) {
    // All four animated values below come from this single transition and are read inside the draw
    // lambda, so their changes trigger redraws of the Canvas.
    val infiniteTransition = rememberInfiniteTransition(label = "gogo_rouge_motion")

    // Loops 0→2π linearly every 2.8 s and restarts; because sin and cos repeat every 2π, the jump
    // back to 0 is invisible in any motion built on whole-period trig.
    val dancePhase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = (2f * PI).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 2_800,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "gogo_dance_cycle",
    )

    // Eases back and forth between -40 and 40 every 4.2 s in each direction; it only moves the
    // spotlight beams.
    val spotlightSweep by infiniteTransition.animateFloat(
        initialValue = -40f,
        targetValue = 40f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 4_200,
                easing = FastOutSlowInEasing,
            ),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "gogo_spotlight_sweep",
    )

    // Alpha for the pedestal neon strips, breathing between 0.7 and 1 so they never fully dim.
    val neonPulse by infiniteTransition.animateFloat(
        initialValue = 0.7f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1_400,
                easing = FastOutSlowInEasing,
            ),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "gogo_neon_pulse",
    )

    // Linear 0→1 over 5 s; sparks add it to their base height modulo 1, so the restart at 1 lands
    // on the same positions as 0.
    val emberDrift by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 5_000,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "gogo_ember_flow",
    )

    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(
            modifier = Modifier.fillMaxSize(),
        ) {
            val w = size.width
            val h = size.height

            // Drawn first across the full size so every later shape paints over it.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF180105),
                        Color(0xFF38050F),
                        Color(0xFF6B0B1E),
                        Color(0xFF9E102F),
                        Color(0xFF4A0614),
                        Color(0xFF100103),
                    ),
                ),
                size = size,
            )

            // Sweep of ±40 becomes ±140 px; the left beam adds it and the right beam subtracts it,
            // so the beams swing in mirror image.
            val beamShift = spotlightSweep * 3.5f
            val beamTopLeft = w * 0.28f + beamShift
            val beamTopRight = w * 0.72f - beamShift
            val beamSpread = w * 0.22f

            // Triangle from a fixed top point at 15% width down to a base of 2×beamSpread centred
            // on beamTopLeft at the bottom edge; e.g. w=1920, sweep=0 gives a base from about 115
            // to 960 px.
            val beamPathLeft = Path().apply {
                moveTo(w * 0.15f, 0f)
                lineTo(beamTopLeft - beamSpread, h)
                lineTo(beamTopLeft + beamSpread, h)
                close()
            }
            drawPath(
                path = beamPathLeft,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0x66FFD700),
                        Color(0x33FF69B4),
                        Color(0x11880033),
                        Color.Transparent,
                    ),
                ),
            )

            // Mirrors the left beam from 85% width, using beamTopRight as the moving bottom
            // centre.
            val beamPathRight = Path().apply {
                moveTo(w * 0.85f, 0f)
                lineTo(beamTopRight - beamSpread, h)
                lineTo(beamTopRight + beamSpread, h)
                close()
            }
            drawPath(
                path = beamPathRight,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0x66FF1493),
                        Color(0x33FF4500),
                        Color(0x114A001F),
                        Color.Transparent,
                    ),
                ),
            )

            // Glow band over the lowest 28% of the height; startY/endY match the rect so the
            // gradient spans only this band, transparent at its top.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color(0x66FF0055),
                        Color(0xAAFFB700),
                    ),
                    startY = h * 0.72f,
                    endY = h,
                ),
                topLeft = Offset(0f, h * 0.72f),
                size = Size(w, h * 0.28f),
            )

            // Pedestal tops sit at 85% height and the dancers stand on this line.
            val floorY = h * 0.85f
            // Maps a 200-unit dancer design space onto 48% of the height; e.g. h=1080 gives
            // s≈2.59, so a dancer about 180 units tall is about 466 px.
            val s = h * 0.48f / 200f

            // Turns a 0..1 fraction into an x pixel position.
            fun mX(ux: Float): Float = w * ux

            val dancerXs = listOf(0.18f, 0.38f, 0.62f, 0.82f)

            // Each pedestal is 110 units wide, centred on its dancer, and reaches from the floor
            // line to the bottom edge.
            dancerXs.forEach { ux ->
                val cx = mX(ux)
                val poleColor = Color(0xFF0A0103)
                drawRoundRect(
                    color = poleColor,
                    topLeft = Offset(cx - 55f * s, floorY),
                    size = Size(110f * s, h - floorY),
                    cornerRadius = CornerRadius(6f * s, 6f * s),
                )
                // Neon strip across the pedestal top, 5 units thick, pulsing with neonPulse.
                val baseColor = Color(0xFFFF2A6D).copy(alpha = neonPulse)
                drawRoundRect(
                    color = baseColor,
                    topLeft = Offset(cx - 55f * s, floorY),
                    size = Size(110f * s, s * 5f),
                    cornerRadius = CornerRadius(3f * s, 3f * s),
                )
                // Thinner gold strip 6 units below, inset 2 units per side, at 80% of the pulse
                // alpha.
                val heatColor = Color(0xFFFFD700).copy(alpha = neonPulse * 0.8f)
                drawRoundRect(
                    color = heatColor,
                    topLeft = Offset(cx - 53f * s, floorY + 6f * s),
                    size = Size(106f * s, s * 2.5f),
                    cornerRadius = CornerRadius(2f * s, 2f * s),
                )
            }

            // Only the second and third positions get cages; they are drawn before the dancers so
            // the dancers cover the bars.
            listOf(dancerXs[1], dancerXs[2]).forEach { ux ->
                val cx = mX(ux)
                // 210 units tall, taller than the dancer's head line at 180 units above the floor.
                val cageH = 210f * s
                val cageTop = floorY - cageH
                // Start 180° with sweep 180° draws the upper half of a 100×40-unit ellipse,
                // centred on the cage top, as the dome.
                drawArc(
                    color = Color(0xFFFFD700).copy(alpha = 0.35f),
                    startAngle = 180f,
                    sweepAngle = 180f,
                    useCenter = false,
                    topLeft = Offset(cx - 50f * s, cageTop - 20f * s),
                    size = Size(100f * s, 40f * s),
                    style = Stroke(width = s * 2f),
                )
                // Five bars at -44, -22, 0, 22 and 44 units from centre, from the cage top down to
                // the floor line.
                for (i in -2..2) {
                    val x = cx + i * 22f * s
                    drawLine(
                        color = Color(0xFFFFD700).copy(alpha = 0.35f),
                        start = Offset(x, cageTop),
                        end = Offset(x, floorY),
                        strokeWidth = s * 1.8f,
                    )
                }
            }

            // Each entry holds x fraction, phase offset in radians, and pose index; pose 3 is not
            // matched in the dancer's when and falls into its else branch, sharing pose 2's arms.
            val dancersMeta = listOf(
                Triple(dancerXs[0], 0f, 0),
                Triple(dancerXs[1], 1.4f, 1),
                Triple(dancerXs[2], 2.8f, 2),
                Triple(dancerXs[3], 4.2f, 3),
            )

            // Offsets of 1.4 rad stagger the four dancers so they never move in unison.
            dancersMeta.forEach { (ux, offset, pose) ->
                val cx = mX(ux)
                drawCurvyGoGoShadowDancer(
                    centerX = cx,
                    baseY = floorY,
                    scale = s,
                    phase = dancePhase + offset,
                    poseStyle = pose,
                )
            }

            // Embers use fixed per-index pseudo-random positions so they stay stable between frames
            repeat(45) { i ->
                val baseX = ((i * 79 + 17) % 100) / 100f
                // Integer hashes spread the 45 sparks over the screen; e.g. i=1 gives baseX 0.96,
                // baseY 0.72 and radius 2.5+3=5.5 px.
                val baseY = ((i * 131 + 41) % 100) / 100f
                // Radius is one of 2.5, 3.5, 4.5 or 5.5 px.
                val sparkSize = 2.5f + ((i * 11) % 4)
                // Each spark wobbles ±22 px horizontally, shifted by 0.8 rad per index.
                val drawX = baseX * w + sin(dancePhase + i * 0.8f) * 22f
                // Wraps into 0..1; e.g. baseY 0.72 with drift 0.5 gives 0.22.
                val drawY = (baseY + emberDrift) % 1f
                // sin over 0..π is 0 at both ends, so a spark is invisible at the moment it wraps
                // and brightest (0.85) midway.
                val alpha = sin(drawY * PI.toFloat()).coerceIn(0f, 1f) * 0.85f
                val sparkColor = when (i % 3) {
                    0 -> Color(0xFFFF2A6D)
                    1 -> Color(0xFFFFD700)
                    else -> Color(0xFFFF7700)
                }
                // y is flipped so growing drawY moves the spark upward from the bottom edge.
                drawCircle(
                    color = sparkColor.copy(alpha = alpha),
                    radius = sparkSize,
                    center = Offset(drawX, (1f - drawY) * h),
                )
            }
        }
    }
}

/**
 * Builds one dancer from several closed paths filled with the same near-black colour, so overlaps
 * merge into a single silhouette; everything is measured from baseY in scale units.
 */
private fun DrawScope.drawCurvyGoGoShadowDancer(
    centerX: Float,
    baseY: Float,
    scale: Float,
    phase: Float,
    poseStyle: Int,
) {
    val bodyColor = Color(0xFF070002)
    // swayX and hipSway move opposite ways, both once per phase cycle; chestBounce uses cos, a
    // quarter cycle out of step.
    val swayX = sin(phase) * 16f * scale
    val hipSway = -sin(phase) * 8f * scale
    val chestBounce = cos(phase) * 20f * scale
    // abs(sin(1.5·phase)) repeats every 2π/3, and 1.5·2π = 3π, so the kick also matches across the
    // cycle restart; it ranges 0..22 units.
    val sideReach = abs(sin(phase * 1.5f)) * 22f * scale
    // A whole number of turns per cycle, so the arms meet again where the 2π cycle restarts.
    val armFlow = sin(phase) * 18f * scale

    val headRadius = 9.5f * scale
    // Head centre 180 units above the floor; the shapes below are laid out relative to it.
    val bodyTopY = baseY - 180f * scale
    val bodyHalf = 22f * scale
    val hipCircleHalf = 28f * scale
    val waistY = bodyTopY - 14f * scale
    val hemY = bodyTopY + 18f * scale

    // The head follows 40% of hipSway; torso, skirt and arms are anchored to this shifted x rather
    // than centerX.
    val headCenterX = centerX + hipSway * 0.4f
    drawCircle(
        color = bodyColor,
        radius = headRadius,
        center = Offset(headCenterX, bodyTopY),
    )

    // Closed lobe from beside the head out to a hem point that swings with chestBounce×1.4 and
    // back, so it stretches sideways as the phase advances.
    val gogoDress = Path().apply {
        moveTo(headCenterX - 6f * scale, bodyTopY - 4f * scale)
        quadraticBezierTo(
            headCenterX - bodyHalf + chestBounce,
            waistY,
            headCenterX - hipCircleHalf + chestBounce * 1.4f,
            hemY,
        )
        quadraticBezierTo(
            headCenterX - 18f * scale + chestBounce * 0.8f,
            bodyTopY + 8f * scale,
            headCenterX - 4f * scale,
            bodyTopY + 4f * scale,
        )
        close()
    }
    drawPath(path = gogoDress, color = bodyColor)

    val dressHemWidth = 5f * scale
    val skirtLean = hipSway * 0.2f
    // Trapezoid 8 units wide at the top and 10 at the bottom, its lower edge shifted by 20% of
    // hipSway.
    val skirt = Path().apply {
        moveTo(headCenterX - 4f * scale, bodyTopY + 8f * scale)
        lineTo(headCenterX + 4f * scale, bodyTopY + 8f * scale)
        lineTo(headCenterX + dressHemWidth + skirtLean, bodyTopY + 22f * scale)
        lineTo(headCenterX - dressHemWidth + skirtLean, bodyTopY + 22f * scale)
        close()
    }
    drawPath(path = skirt, color = bodyColor)

    val skirtBottomY = bodyTopY + 24f * scale
    val legTopY = baseY - 110f * scale
    val feetY = baseY - 82f * scale

    val hipLeftX = headCenterX - 14f * scale + hipSway
    val hipRightX = headCenterX + 14f * scale + hipSway

    // Closed outline from hip to hip across the top, down to points ±17 units around swayX at
    // feetY, then back; control points at legTopY bend the sides.
    val leftLegPath = Path().apply {
        moveTo(hipLeftX, skirtBottomY + 12f * scale)
        quadraticBezierTo(
            headCenterX + hipSway,
            skirtBottomY + 4f * scale,
            hipRightX,
            skirtBottomY + 12f * scale,
        )
        quadraticBezierTo(
            headCenterX + 8f * scale + swayX * 0.3f,
            legTopY - 8f * scale,
            headCenterX + 17f * scale + swayX,
            feetY,
        )
        quadraticBezierTo(
            headCenterX + swayX,
            feetY + 14f * scale,
            headCenterX - 17f * scale + swayX,
            feetY,
        )
        quadraticBezierTo(
            headCenterX - 8f * scale + swayX * 0.3f,
            legTopY - 8f * scale,
            hipLeftX,
            skirtBottomY + 12f * scale,
        )
        close()
    }
    drawPath(path = leftLegPath, color = bodyColor)

    // All arm paths start at this height and close back at skirtBottomY+12 units.
    val shoulderY = skirtBottomY + 8f * scale

    // Arm pose depends on which dancer is drawn
    when (poseStyle) {
        // Two mirrored arms swinging outward by 30% of armFlow, ending at the waist and
        // bodyTopY-12 before returning.
        0 -> {
            val leftArm = Path().apply {
                moveTo(headCenterX - 13f * scale + hipSway, shoulderY)
                quadraticBezierTo(
                    headCenterX - 28f * scale - armFlow * 0.3f,
                    skirtBottomY - 10f * scale,
                    headCenterX - 10f * scale,
                    waistY,
                )
                lineTo(
                    headCenterX - 6f * scale,
                    bodyTopY - 12f * scale,
                )
                quadraticBezierTo(
                    headCenterX - 22f * scale - armFlow * 0.3f,
                    skirtBottomY - 8f * scale,
                    headCenterX - 9f * scale + hipSway,
                    skirtBottomY + 12f * scale,
                )
                close()
            }
            drawPath(path = leftArm, color = bodyColor)

            val rightArm = Path().apply {
                moveTo(headCenterX + 13f * scale + hipSway, shoulderY)
                quadraticBezierTo(
                    headCenterX + 28f * scale + armFlow * 0.3f,
                    skirtBottomY - 10f * scale,
                    headCenterX + 10f * scale,
                    waistY,
                )
                lineTo(
                    headCenterX + 6f * scale,
                    bodyTopY - 12f * scale,
                )
                quadraticBezierTo(
                    headCenterX + 22f * scale + armFlow * 0.3f,
                    skirtBottomY - 8f * scale,
                    headCenterX + 9f * scale + hipSway,
                    skirtBottomY + 12f * scale,
                )
                close()
            }
            drawPath(path = rightArm, color = bodyColor)
        }

        // Left arm hangs toward the feet line and follows swayX; right arm is raised.
        1 -> {
            val highReach = Path().apply {
                moveTo(headCenterX - 13f * scale + hipSway, shoulderY)
                quadraticBezierTo(
                    headCenterX - 28f * scale,
                    legTopY - 15f * scale,
                    headCenterX - 14f * scale + swayX,
                    feetY - 4f * scale,
                )
                lineTo(
                    headCenterX - 10f * scale + swayX,
                    feetY - 2f * scale,
                )
                quadraticBezierTo(
                    headCenterX - 22f * scale,
                    legTopY - 15f * scale,
                    headCenterX - 9f * scale + hipSway,
                    skirtBottomY + 12f * scale,
                )
                close()
            }
            drawPath(path = highReach, color = bodyColor)

            // Tip at bodyTopY-38 moves sideways by half of armFlow, and its control points bob ±18
            // units with armFlow.
            val handRaise = Path().apply {
                moveTo(headCenterX + 13f * scale + hipSway, shoulderY)
                quadraticBezierTo(
                    headCenterX + 26f * scale,
                    bodyTopY - 20f * scale + armFlow,
                    headCenterX + 22f * scale + armFlow * 0.5f,
                    bodyTopY - 38f * scale,
                )
                lineTo(
                    headCenterX + 18f * scale + armFlow * 0.5f,
                    bodyTopY - 36f * scale,
                )
                quadraticBezierTo(
                    headCenterX + 21f * scale,
                    bodyTopY - 18f * scale + armFlow,
                    headCenterX + 9f * scale + hipSway,
                    skirtBottomY + 12f * scale,
                )
                close()
            }
            drawPath(path = handRaise, color = bodyColor)
        }

        else -> {
            // Both arms are raised to fixed tips ±30 units out at bodyTopY-40; only their shoulder
            // and return points move, with hipSway.
            val armA = Path().apply {
                moveTo(headCenterX - 13f * scale + hipSway, shoulderY)
                quadraticBezierTo(
                    headCenterX - 34f * scale,
                    bodyTopY - 15f * scale,
                    headCenterX - 30f * scale,
                    bodyTopY - 40f * scale,
                )
                lineTo(
                    headCenterX - 26f * scale,
                    bodyTopY - 38f * scale,
                )
                quadraticBezierTo(
                    headCenterX - 28f * scale,
                    bodyTopY - 12f * scale,
                    headCenterX - 9f * scale + hipSway,
                    skirtBottomY + 12f * scale,
                )
                close()
            }
            drawPath(path = armA, color = bodyColor)

            val armB = Path().apply {
                moveTo(headCenterX + 13f * scale + hipSway, shoulderY)
                quadraticBezierTo(
                    headCenterX + 34f * scale,
                    bodyTopY - 15f * scale,
                    headCenterX + 30f * scale,
                    bodyTopY - 40f * scale,
                )
                lineTo(
                    headCenterX + 26f * scale,
                    bodyTopY - 38f * scale,
                )
                quadraticBezierTo(
                    headCenterX + 28f * scale,
                    bodyTopY - 12f * scale,
                    headCenterX + 9f * scale + hipSway,
                    skirtBottomY + 12f * scale,
                )
                close()
            }
            drawPath(path = armB, color = bodyColor)
        }
    }

    // Thighs follow swayX, while the lower legs below are anchored to centerX, so the feet stay
    // put as the hips move.
    val thighLeftX = headCenterX - 11f * scale + swayX
    val thighRightX = headCenterX + 11f * scale + swayX
    val ankleY = baseY - 38f * scale
    val kneeY = feetY + 30f * scale

    // From the thigh at feetY+8 down past the knee (52 units up) and the ankle (38 units up) to a
    // foot 12 units wide on the floor line.
    val ankleLeft = Path().apply {
        moveTo(thighLeftX, feetY + 8f * scale)
        quadraticBezierTo(
            thighLeftX - 6f * scale,
            kneeY,
            centerX - 9f * scale,
            ankleY,
        )
        lineTo(centerX - 10f * scale, baseY - 6f * scale)
        lineTo(centerX - 16f * scale, baseY)
        lineTo(centerX - 4f * scale, baseY)
        lineTo(centerX - 5f * scale, ankleY)
        quadraticBezierTo(
            thighLeftX + 1f * scale,
            kneeY,
            thighLeftX + 6f * scale,
            feetY + 8f * scale,
        )
        close()
    }
    drawPath(path = ankleLeft, color = bodyColor)

    // The right leg kicks outward with sideReach
    val kneeRightX = thighRightX + 8f * scale + sideReach * 0.4f
    // At sideReach's maximum of 22 units the foot moves 15.4 units outward and lifts 13.2 units,
    // and the knee rises 6.6 units.
    val footRightX = thighRightX + 14f * scale + sideReach * 0.7f
    val footRightY = baseY - sideReach * 0.6f
    val kneeRightY = kneeY - sideReach * 0.3f

    // Same layout as the left lower leg, but the knee and foot points are the moving ones computed
    // above.
    val ankleRight = Path().apply {
        moveTo(thighRightX - 5f * scale, feetY + 8f * scale)
        quadraticBezierTo(
            kneeRightX - 4f * scale,
            kneeRightY,
            footRightX - 7f * scale,
            footRightY - 32f * scale,
        )
        lineTo(footRightX - 5f * scale, footRightY - 4f * scale)
        lineTo(footRightX + 4f * scale, footRightY)
        lineTo(footRightX + 6f * scale, footRightY - 8f * scale)
        lineTo(footRightX + 1f * scale, footRightY - 32f * scale)
        quadraticBezierTo(
            kneeRightX + 4f * scale,
            kneeRightY,
            thighRightX + 6f * scale,
            feetY + 8f * scale,
        )
        close()
    }
    drawPath(path = ankleRight, color = bodyColor)
}
