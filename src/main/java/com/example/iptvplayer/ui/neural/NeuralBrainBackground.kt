/*
 * Draws an animated 3D network backdrop. A fixed lattice of 40 nodes is built once. Every draw
 * pass then rotates and perspective-projects the nodes, draws the edges, moves sparks along edges
 * and spawns fading rings where sparks arrive, and finally paints the nodes back to front, with
 * labels on the hub nodes. An infinite transition supplies the spin angle, tilt, tour position,
 * glow pulse and jitter. Spark and ring progress advance inside the Canvas lambda, so their speed
 * is per drawn frame, not per second. Projection must run first, because the edges, sparks, rings
 * and nodes all index the projected arrays.
 */
package com.example.iptvplayer.ui.neural

import android.graphics.Typeface
import android.os.Build
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.graniteBlackVoid
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Composes a full-size background whose Canvas redraws as the animated values change.
 * isScreensaver raises the spark count, speeds up the spin and tour, enlarges spacing and hub
 * glow, brightens edges and drops the top/bottom darkening overlay. themeMode, through isGranite,
 * picks the background tint and the colours of trunk edges, hubs and labels.
 */
@Composable
fun NeuralBrainBackground(
    modifier: Modifier = Modifier,
    isScreensaver: Boolean = false,
    themeMode: AppThemeMode = AppThemeMode.DARK_GRANITE_GOLD_SILVER
) {
    // Any mode other than DARK_GRANITE_GOLD_SILVER takes the cyan and green branches below.
    val isGranite = themeMode == AppThemeMode.DARK_GRANITE_GOLD_SILVER

    // Generate static 3D intelligence lattice and retrieve hardware unit identifiers
    val (nodes, synapses, _) = remember { generateBrainLattice() }

    // Initialize electric pathway spark particles flowing along synapses
    val sparkParticles = remember {
        // Built once by remember with no key, so the spark count and starting routes stay as first
        // composed. Each ElectricSpark is then mutated in place by the draw pass.
        val list = mutableListOf<ElectricSpark>()
        val sparkTypes = SparkType.values()
        // With a fixed seed, every composition yields the same sparks. The order of rng calls
        // below (edge, type, progress, speed, jitter) decides those values, so reordering the
        // calls changes them.
        val rng = Random(42)
        val sparkCount = if (isScreensaver) 14 else 8
        repeat(sparkCount) {
            // Synapses cannot be empty here. Hub 0 at the origin and hub 1 at (0, -0.65, 0.4) are
            // about 0.76 apart, under the 1.15 trunk threshold, so nextInt always gets a positive
            // bound.
            val edge = synapses[rng.nextInt(synapses.size)]
            val type = sparkTypes[rng.nextInt(sparkTypes.size)]
            // The when is used as a value, so it must cover every SparkType, and a new constant
            // needs a colour here.
            val color = when(type) {
                SparkType.GOLD_PLASMA -> luxuryGoldBright
                SparkType.SILVER_ION -> platinumSilver
                SparkType.LIGHTNING_BOLT -> Color(0xFFFFF7C2)
                SparkType.IONIC_PULSE -> Color(0xFFFFDF73)
                SparkType.ELECTRIC_CYAN_INTELLIGENCE -> Color(0xFF00E5FF)
            }
            // Speed is 0.004 to 0.012 of an edge per drawn frame, so a spark needs about 84 to 250
            // frames to cross one edge.
            list.add(
                ElectricSpark(
                    fromNode = edge.fromIndex,
                    toNode = edge.toIndex,
                    progress = rng.nextFloat(),
                    speed = 0.004f + rng.nextFloat() * 0.008f,
                    sparkColor = color,
                    sparkType = type,
                    jitterSeed = rng.nextInt(1000)
                )
            )
        }
        list
    }

    // Neural Ripple pulses
    val ripples = remember { mutableStateListOf<SynapticRipple>() }

    // Infinite smooth motion props
    val infiniteTransition = rememberInfiniteTransition(label = "neural_brain_3d")

    // 3D Camera Rotations
    val headRotY by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(if (isScreensaver) 36000 else 52000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rot_y"
    )
    // The tilt swings from -10 to 10 degrees and back, taking 12 s each way. It is applied after
    // the Y spin in the projection below.
    val headWobbleX by infiniteTransition.animateFloat(
        initialValue = -10f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(12000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "wobble_x"
    )

    // Camera targeting waypoints the tour pans between
    val cameraHubWaypoints = remember {
        // Each entry is a pan target. Its first two values equal the coordinates of hubs 0, 2, 3,
        // 5, 6, 4 and 1, in that order, and the tour visits them cyclically.
        listOf(
            // Format: Triple(PanX offset factor, PanY offset factor, Z)
            Triple(0f, 0f, 0f),
            Triple(-0.65f, -0.45f, 0.35f),
            Triple(0.65f, -0.45f, 0.35f),
            Triple(0.85f, 0.05f, 0.15f),
            Triple(0f, 0.65f, -0.45f),
            Triple(-0.85f, 0.05f, 0.15f),
            Triple(0f, -0.65f, 0.4f)
        )
    }

    // Runs from 0 to 7, the waypoint count, and then restarts. The integer part is the current leg
    // and the fraction is progress along it. At 64 s per loop each leg lasts about 9.1 s; at 48 s
    // it lasts about 6.9 s.
    val cameraTourTimer by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = cameraHubWaypoints.size.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(if (isScreensaver) 48000 else 64000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "tour_progress"
    )

    // Shared glow multiplier between 0.75 and 1. Hubs, cyan nodes and some spark halos all use it,
    // so they pulse together.
    val corePulse by infiniteTransition.animateFloat(
        initialValue = 0.75f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse_glow"
    )

    // Sparks also need a tiny dynamic jitter to look like actual electricity arcs
    val jitterFlick by infiniteTransition.animateFloat(
        initialValue = -2.5f,
        targetValue = 2.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(140, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "elec_jitter"
    )

    // The Canvas draws over a solid graniteBlackVoid fill. The optional gradient Box after it is
    // drawn on top of the Canvas.
    Box(modifier = modifier.fillMaxSize().background(graniteBlackVoid)) {
        // The animated values are read inside this draw lambda, so each change invalidates
        // drawing, and every redraw advances sparks and ripples once.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val width = size.width
            val height = size.height
            val halfW = width / 2f
            val halfH = height / 2f

            // Premium Brass/Platinum Electronic Hardware PCB Substrate
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(
                        if (isGranite) Color(0xFF1E222B).copy(alpha = if (isScreensaver) 0.7f else 0.5f) else Color(0xFF0F203C).copy(alpha = 0.5f),
                        graniteBlackVoid
                    ),
                    center = Offset(halfW, halfH),
                    radius = max(width, height) * 0.85f
                )
            )

            // Slow camera flight between the waypoints
            val tourIndexFloat = cameraTourTimer
            // The modulo keeps the index in 0..6 even when the timer reaches exactly 7 at the end
            // of a loop.
            val startIndex = tourIndexFloat.toInt() % cameraHubWaypoints.size
            val endIndex = (startIndex + 1) % cameraHubWaypoints.size

            // Fraction of the current leg. For example, a timer of 2.5 gives startIndex 2,
            // endIndex 3 and 0.5 here.
            val interpolationRaw = (tourIndexFloat - tourIndexFloat.toInt()).coerceIn(0f, 1f)
            // Cosine ease: 0 at the start of a leg, 1 at its end, with zero slope at both ends, so
            // the pan settles at each waypoint. At 0.5 it gives (1 - cos(pi/2)) / 2 = 0.5.
            val fac = (1f - cos(interpolationRaw * PI.toFloat())) / 2f

            val wp0 = cameraHubWaypoints[startIndex]
            val wp1 = cameraHubWaypoints[endIndex]

            // With a timer of 2.5, X moves from 0.65 toward 0.85 and is at 0.75 halfway.
            val dynamicPanX = wp0.first + (wp1.first - wp0.first) * fac
            val dynamicPanY = wp0.second + (wp1.second - wp0.second) * fac

            // Sublte circular control dolly oscillation of the lens
            val orbitRad = tourIndexFloat * 2.5f * PI.toFloat()
            // The orbit radius is 0.12 at each waypoint and shrinks to 0.12 × 0.55 = 0.066
            // mid-leg, so the circling is widest where the pan is slowest.
            val circOrbitRad = 0.12f * (1f - (sin(interpolationRaw * PI.toFloat()) * 0.45f))
            val orbitPanX = cos(orbitRad) * circOrbitRad
            // Y uses 0.7 of the angle and of the radius, so the path is a looping curve rather
            // than a circle.
            val orbitPanY = sin(orbitRad * 0.7f) * (circOrbitRad * 0.7f)

            // The pan is subtracted, so heading toward a waypoint slides the whole lattice the
            // opposite way. For example, a pan of 0.75 with no orbit shifts the picture by -0.3 of
            // the width.
            val translationX = (orbitPanX - (dynamicPanX * 0.4f)) * width
            val translationY = (orbitPanY - (dynamicPanY * 0.4f)) * height

            // A larger value here would flatten the perspective, since z2 would then change scaleP
            // less.
            val dynamicPerspectiveDistance = 750f
            // Pixel size of one lattice unit. On a 1920-wide screen outside screensaver it is 1920
            // × 0.68 ≈ 1306, and it breathes ±8% once per tour leg.
            val dynamicSpacingScale = max(width, height) * (if (isScreensaver) 0.80f else 0.68f) * (1f + 0.08f * sin(tourIndexFloat * PI.toFloat() * 2f))

            // Angles are converted once per frame, and their sines and cosines are reused for all
            // 40 nodes.
            val radRotY = Math.toRadians(headRotY.toDouble()).toFloat()
            val radRotX = Math.toRadians(headWobbleX.toDouble()).toFloat()

            val cosY = cos(radRotY)
            val sinY = sin(radRotY)
            val cosX = cos(radRotX)
            val sinX = sin(radRotX)

            // Pre-project all hardware nodes to 2D coordinate space
            val projectedX = FloatArray(nodes.size)
            val projectedY = FloatArray(nodes.size)
            val depthZ = FloatArray(nodes.size)
            val perspScale = FloatArray(nodes.size)
            // Alpha encodes depth. A z2 of 0 gives 0.5 and a z2 of 0.5 gives about 0.69, clamped
            // to 0.18..1 so that far nodes stay faintly visible. Every array here is indexed by
            // node index.
            val alphas = FloatArray(nodes.size)

            nodes.forEachIndexed { i, node ->
                // Rotation around Y
                val x1 = node.x * cosY + node.z * sinY
                // Rotation about the Y axis by the spin angle.
                val z1 = -node.x * sinY + node.z * cosY

                // Rotation around X
                val y2 = node.y * cosX - z1 * sinX
                // Rotation about X by the tilt, applied to the already spun point. Swapping the
                // order would change the picture.
                val z2 = node.y * sinX + z1 * cosX

                // Perspective transform
                val safeDepth = 120f
                // For a node at z2 = 0 this is 750 / 870 ≈ 0.86. Positive z2 shrinks the node and
                // negative z2 enlarges it, and the extra 120 keeps even z2 = 0 slightly shrunk.
                val scaleP = dynamicPerspectiveDistance / (dynamicPerspectiveDistance + z2 * dynamicSpacingScale + safeDepth)

                // Screen position is the centre, plus the camera pan, plus the rotated coordinate
                // scaled by spacing and perspective.
                projectedX[i] = halfW + translationX + (x1 * dynamicSpacingScale * scaleP)
                projectedY[i] = halfH + translationY + (y2 * dynamicSpacingScale * scaleP)
                depthZ[i] = z2
                perspScale[i] = scaleP
                alphas[i] = ((z2 + 1.3f) / 2.6f).coerceIn(0.18f, 1.0f)
            }

            // Draw miniaturized 3D BGA silicon Traces/Wires via precalculated lines
            synapses.forEach { syn ->
                val p0Ind = syn.fromIndex
                val p1Ind = syn.toIndex
                val px0 = projectedX[p0Ind]
                val py0 = projectedY[p0Ind]
                val px1 = projectedX[p1Ind]
                val py1 = projectedY[p1Ind]

                // Edge alpha averages the two endpoints. Screensaver mode then keeps 85% of it,
                // against 42% otherwise, so edges are about twice as bright there.
                val avgAlpha = (alphas[p0Ind] + alphas[p1Ind]) / 2f * (if (isScreensaver) 0.85f else 0.42f)
                // Trunks (hub to hub) scale with both endpoints, so two ends at 0.86 give about
                // 4.1 px. Other edges use only the start node's scale, about 0.86 px, and never
                // drop below 0.6 px.
                val strokeScale = if (syn.isTrunk) (perspScale[p0Ind] + perspScale[p1Ind]) * 2.4f else perspScale[p0Ind] * 1.0f

                drawLine(
                    color = if (syn.isTrunk) {
                        if (isGranite) luxuryGoldPrimary.copy(alpha = avgAlpha * 0.95f)
                        else Color(0xFF00E5FF).copy(alpha = avgAlpha * 0.95f)
                    } else {
                        platinumSilver.copy(alpha = avgAlpha * 0.4f)
                    },
                    start = Offset(px0, py0),
                    end = Offset(px1, py1),
                    strokeWidth = max(0.6f, strokeScale)
                )
            }

            // Animate and Draw Hardware IO Data Sparks (Lightning Bolts & Ionic Pulses)
            sparkParticles.forEach { spark ->
                spark.progress += spark.speed
                // Any overshoot past 1 is discarded, because progress is reset to 0 below.
                if (spark.progress >= 1f) {
                    // Impact chip area! Emit a burst ripple of coordinate ripple pulse
                    ripples.add(
                        SynapticRipple(
                            nodeIndex = spark.toNode,
                            color = spark.sparkColor
                        )
                    )
                    // Re-route new neural paths
                    val nextPaths = synapses.filter { it.fromIndex == spark.toNode || it.toIndex == spark.toNode }
                    // The list always contains the edge just travelled, so it is never empty, and
                    // a spark may turn back the way it came. random() here is unseeded, so routes
                    // differ between runs after the first hop.
                    if (nextPaths.isNotEmpty()) {
                        val selected = nextPaths.random()
                        // toNode still holds the arrival node when the next line compares against
                        // it.
                        spark.fromNode = spark.toNode
                        // Takes whichever end of the chosen edge is not the arrival node.
                        spark.toNode = if (selected.fromIndex == spark.toNode) selected.toIndex else selected.fromIndex
                    }
                    spark.progress = 0f
                }

                val fromX = projectedX[spark.fromNode]
                val fromY = projectedY[spark.fromNode]
                val toX = projectedX[spark.toNode]
                val toY = projectedY[spark.toNode]

                // Linear position along the projected edge. Because projection runs first each
                // frame, sparks stay on their edges as the lattice turns.
                val sparkX = fromX + (toX - fromX) * spark.progress
                val sparkY = fromY + (toY - fromY) * spark.progress

                // Spark brightness and size follow the average depth alpha of the edge's two ends.
                val avgAlphaSpark = (alphas[spark.fromNode] + alphas[spark.toNode]) / 2f

                when (spark.sparkType) {
                    SparkType.LIGHTNING_BOLT -> {
                        val nextT = spark.progress
                        // The tail trails 0.2 of the edge behind the head and is clamped to the
                        // edge start, so a bolt grows from zero length over the first fifth of the
                        // edge.
                        val tailT = nextT - 0.2f

                        val tailX = fromX + (toX - fromX) * tailT.coerceAtLeast(0f)
                        val tailY = fromY + (toY - fromY) * tailT.coerceAtLeast(0f)
                        val targetBoltX = fromX + (toX - fromX) * nextT
                        val targetBoltY = fromY + (toY - fromY) * nextT

                        // Draw multiple segments to compose the lightning jitters!
                        val segmentsCount = 4
                        var startX = tailX
                        var startY = tailY

                        // Step per segment along the bolt. (px, py) is that step turned 90
                        // degrees, so the sideways offset scales with segment length.
                        val dx = (targetBoltX - tailX) / segmentsCount
                        val dy = (targetBoltY - tailY) / segmentsCount
                        val px = -dy
                        val py = dx

                        repeat(segmentsCount) { idx ->
                            val jitterSeed = if (idx < segmentsCount - 1) (if ((idx + 1) % 2 == 0) 1f else -1f) * (jitterFlick * 2.2f) else 0f

                            // The first three segments are offset by -, +, - jitterFlick × 2.2 (up
                            // to ±5.5), and the fourth by nothing. With the 0.25 factor, a segment
                            // end moves sideways by up to 1.375 segment lengths.
                            val nextX = startX + dx + px * jitterSeed * 0.25f
                            val nextY = startY + dy + py * jitterSeed * 0.25f

                            // Render glowing core path in the spark colour
                            drawLine(
                                color = spark.sparkColor.copy(alpha = avgAlphaSpark * 0.65f),
                                start = Offset(startX, startY),
                                end = Offset(nextX, nextY),
                                strokeWidth = 3.2f * avgAlphaSpark
                            )
                            // Render crisp pure white high-amp electric center
                            drawLine(
                                color = Color.White.copy(alpha = avgAlphaSpark * 0.95f),
                                start = Offset(startX, startY),
                                end = Offset(nextX, nextY),
                                strokeWidth = 1.4f * avgAlphaSpark
                            )

                            // Each segment starts where the previous one ended, so the bolt stays
                            // connected.
                            startX = nextX
                            startY = nextY
                        }

                        // Core burst spark
                        drawCircle(
                            brush = Brush.radialGradient(
                                colors = listOf(Color.White.copy(alpha = avgAlphaSpark), Color.Transparent),
                                center = Offset(targetBoltX, targetBoltY),
                                radius = 10f * avgAlphaSpark
                            ),
                            radius = 10f * avgAlphaSpark,
                            center = Offset(targetBoltX, targetBoltY)
                        )
                    }
                    SparkType.GOLD_PLASMA -> {
                        // The halo pulses with corePulse. For a mid-depth spark it ranges from 12
                        // × 0.5 × 0.75 = 4.5 up to 6.
                        val glowRad = 12f * avgAlphaSpark * corePulse
                        // The three layers are drawn largest first, so the white core stays on
                        // top.
                        drawCircle(
                            color = luxuryGoldBright.copy(alpha = avgAlphaSpark * 0.45f),
                            radius = glowRad,
                            center = Offset(sparkX, sparkY)
                        )
                        drawCircle(
                            color = luxuryGoldPrimary.copy(alpha = avgAlphaSpark * 0.9f),
                            radius = 4.5f * avgAlphaSpark,
                            center = Offset(sparkX, sparkY)
                        )
                        drawCircle(
                            color = Color.White,
                            radius = 2f * avgAlphaSpark,
                            center = Offset(sparkX, sparkY)
                        )
                    }
                    SparkType.SILVER_ION -> {
                        drawCircle(
                            color = platinumSilver.copy(alpha = avgAlphaSpark * 0.5f),
                            radius = 9f * avgAlphaSpark,
                            center = Offset(sparkX, sparkY)
                        )
                        drawCircle(
                            color = Color.White.copy(alpha = avgAlphaSpark * 0.95f),
                            radius = 2.8f * avgAlphaSpark,
                            center = Offset(sparkX, sparkY)
                        )
                    }
                    SparkType.IONIC_PULSE -> {
                        val tailRatio = 0.12f
                        // This is the same point as sparkX and sparkY, the head; the trail behind
                        // it is 0.12 of the edge, clamped at the edge start.
                        val pulseLengthX = fromX + (toX - fromX) * spark.progress
                        val pulseLengthY = fromY + (toY - fromY) * spark.progress
                        val tailOrX = fromX + (toX - fromX) * (spark.progress - tailRatio).coerceAtLeast(0f)
                        val tailOrY = fromY + (toY - fromY) * (spark.progress - tailRatio).coerceAtLeast(0f)

                        drawLine(
                            color = Color(0xFFFFDF73).copy(alpha = avgAlphaSpark * 0.85f),
                            start = Offset(tailOrX, tailOrY),
                            end = Offset(pulseLengthX, pulseLengthY),
                            strokeWidth = 2.5f * avgAlphaSpark
                        )
                        drawCircle(
                            color = Color.White,
                            radius = 2.2f * avgAlphaSpark,
                            center = Offset(pulseLengthX, pulseLengthY)
                        )
                    }
                    SparkType.ELECTRIC_CYAN_INTELLIGENCE -> {
                        val headX = fromX + (toX - fromX) * spark.progress
                        val headY = fromY + (toY - fromY) * spark.progress
                        // A longer trail of 0.15. Both the halo's alpha and its radius follow
                        // corePulse.
                        val tailOffsetRatio = 0.15f
                        val tailX = fromX + (toX - fromX) * (spark.progress - tailOffsetRatio).coerceAtLeast(0f)
                        val tailY = fromY + (toY - fromY) * (spark.progress - tailOffsetRatio).coerceAtLeast(0f)

                        // Continuous high speed cyan pathway rendering
                        drawLine(
                            color = Color(0xFF00E5FF).copy(alpha = avgAlphaSpark * 0.9f),
                            start = Offset(tailX, tailY),
                            end = Offset(headX, headY),
                            strokeWidth = 3.5f * avgAlphaSpark
                        )
                        drawCircle(
                            color = Color(0xFF38BDF8).copy(alpha = 0.6f * avgAlphaSpark * corePulse),
                            radius = 10f * avgAlphaSpark * corePulse,
                            center = Offset(headX, headY)
                        )
                        drawCircle(
                            color = Color.White,
                            radius = 2.5f * avgAlphaSpark,
                            center = Offset(headX, headY)
                        )
                    }
                }
            }

            // Process Synaptic electric shockwaves emitted from node impact collisions
            ripples.toList().forEach { ripple ->
                ripple.progress += 0.05f
                // Each ring lives 20 drawn frames (20 × 0.05) and is removed on the frame it
                // reaches 1. The loop runs over a toList copy, so the removal does not disturb
                // iteration.
                if (ripple.progress >= 1f) {
                    ripples.remove(ripple)
                } else {
                    val parentIdx = ripple.nodeIndex
                    if (parentIdx >= 0 && parentIdx < projectedX.size) {
                        val rx = projectedX[parentIdx]
                        val ry = projectedY[parentIdx]
                        // The radius grows linearly to maxRadius while the alpha falls to zero,
                        // further scaled by the node's depth alpha.
                        val currentRadius = ripple.maxRadius * ripple.progress
                        val ringAlpha = (1f - ripple.progress) * alphas[parentIdx] * 0.85f

                        drawCircle(
                            color = ripple.color.copy(alpha = ringAlpha),
                            radius = currentRadius,
                            center = Offset(rx, ry),
                            style = Stroke(width = 1.6f)
                        )
                    }
                }
            }

            // Render hardware component chip blocks sorted by Z index
            val sortedIndices = nodes.indices.sortedBy { depthZ[it] }
            // Ascending depthZ means nodes with larger z2 are drawn later and overlap those with
            // smaller z2.
            sortedIndices.forEach { i ->
                val node = nodes[i]
                val px = projectedX[i]
                val py = projectedY[i]
                val alphaVal = alphas[i]
                val nodeScale = perspScale[i]

                // Hubs are nodes 0 to 11, as built by generateBrainLattice.
                if (node.isNamedHub) {
                    // Render heavy Named Technical Hubs (Large pulsing IC anchor boxes + Pure White cores)
                    val coreGlowColor = if (isGranite) luxuryGoldBright else Color(0xFF00FF66)
                    val coreCoreColor = if (isGranite) luxuryGoldPrimary else Color(0xFF00E5FF)

                    // Screensaver mode enlarges the outer glow by 25% and the ring by 20%; the
                    // white heart keeps its size.
                    drawCircle(
                        color = coreGlowColor.copy(alpha = 0.3f * alphaVal * corePulse),
                        radius = 18f * nodeScale * corePulse * (if (isScreensaver) 1.25f else 1.0f),
                        center = Offset(px, py)
                    )
                    drawCircle(
                        color = coreCoreColor.copy(alpha = alphaVal * 0.9f),
                        radius = 8.5f * nodeScale * (if (isScreensaver) 1.2f else 1.0f),
                        center = Offset(px, py)
                    )
                    // Pure white semiconductor chip heart
                    drawCircle(
                        color = Color.White.copy(alpha = alphaVal * 0.98f),
                        radius = 3.8f * nodeScale,
                        center = Offset(px, py)
                    )

                    // Neural Data Text Print
                    drawContext.canvas.nativeCanvas.apply {
                        val textPaint = android.graphics.Paint().apply {
                            isAntiAlias = true
                            // Text size follows perspective, for example 7.8 × 0.86 × 2.2 ≈ 14.8
                            // px outside screensaver. Text alpha is 245 × the depth alpha, so at
                            // least about 44.
                            textSize = (if (isScreensaver) 9.5f else 7.8f) * nodeScale * 2.2f
                            color = if (isGranite) {
                                android.graphics.Color.argb((245 * alphaVal).toInt(), 255, 228, 130)
                            } else {
                                android.graphics.Color.argb((245 * alphaVal).toInt(), 0, 240, 255)
                            }
                            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                            setShadowLayer(7f, 1f, 1f, android.graphics.Color.BLACK)
                        }
                        // The label starts to the right of the hub and slightly below its centre,
                        // with both offsets scaled by perspective.
                        val offX = 10f * nodeScale + px
                        val offY = 3.5f * nodeScale + py
                        drawText(node.name, offX, offY, textPaint)
                    }
                } else {
                    // Render standard microscopic circuit gates (fibers / cache registers / DSP units)
                    val isBoltNode = i % 3 == 0
                    // Non-hub nodes cycle cyan, gold, silver by index modulo 3. Only the cyan ones
                    // get the pulsing halo and the larger, brighter dot.
                    val isPlasmaNode = i % 3 == 1
                    val nodeColor = if (isBoltNode) Color(0xFF00E5FF) else if (isPlasmaNode) luxuryGoldBright else platinumSilver
                    val nodeGlowColor = if (isBoltNode) Color(0xFF38BDF8) else if (isPlasmaNode) luxuryGoldPrimary else platinumSilver

                    if (isBoltNode) {
                        drawCircle(
                            color = nodeGlowColor.copy(alpha = 0.35f * alphaVal * corePulse),
                            radius = 2.2f * node.radiusBase * nodeScale * corePulse,
                            center = Offset(px, py)
                        )
                    }
                    drawCircle(
                        color = nodeColor.copy(alpha = if (isBoltNode) alphaVal * 0.95f else alphaVal * 0.65f),
                        radius = (if (isBoltNode) 1.2f else 0.85f) * node.radiusBase * nodeScale,
                        center = Offset(px, py)
                    )
                }
            }
        }

        // Bottom Layered UI gradients
        if (!isScreensaver) {
            // Darkens the top and bottom of the screen and leaves the middle clear. It is omitted
            // in screensaver mode.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                graniteBlackVoid.copy(alpha = 0.55f),
                                Color.Transparent,
                                graniteBlackVoid.copy(alpha = 0.65f)
                            )
                        )
                    )
            )
        }
    }
}

/**
 * Builds the lattice in unit space, within -1..1 on every axis: 12 named hubs at fixed points, 28
 * seeded random nodes in two lobes, and edges between nodes closer than a threshold. Returns the
 * nodes, the edges and the hub indices 0..11.
 */
private fun generateBrainLattice(): Triple<List<Node3D>, List<SynapseEdge>, List<Int>> {
    // Label used when neither source below gives a usable name.
    var dynamicCpuModel = "ARM64 OCTA-CORE"
    // Any exception while reading the build fields leaves the default label in place.
    try {
        // SOC_MODEL is read only on S and later; otherwise soc is empty and HARDWARE is tried
        // instead.
        val soc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else ""
        if (soc.isNotBlank() && soc != "unknown") {
            dynamicCpuModel = soc.uppercase()
        } else if (Build.HARDWARE.isNotBlank() && Build.HARDWARE != "unknown") {
            dynamicCpuModel = Build.HARDWARE.uppercase()
        }
    } catch (e: Exception) {
    }
    // The core count appears only in the first hub's status text.
    val cores = Runtime.getRuntime().availableProcessors()

    val nodes = mutableListOf<Node3D>()
    val synapses = mutableListOf<SynapseEdge>()
    val hubsIndices = mutableListOf<Int>()

    // indexCount follows the list position, so each node's id equals its index in nodes.
    var indexCount = 0
    val hubNameConfigs = listOf(
        Pair("$dynamicCpuModel Neural Processor", "$cores CORES · ACTIVE"),
        Pair("SyncStream Quantum-8K Core Hub", "MODEL SS-8K"),
        Pair("Multi-Thread Decoder Pipeline", "HEVC / AV1"),
        Pair("TensorFlow Acceleration Core", "AI v4.2"),
        Pair("ARM64 Octa-Core DSP Engine", "ACTIVE"),
        Pair("Vulkan Quantum Shader L3", "HDR10+ READY"),
        Pair("Adaptive Buffer Ring", "64MB CACHE"),
        Pair("EPG Neural Matrix", "SYNC OK"),
        Pair("Xtream Telemetry Stream", "ONLINE"),
        Pair("HLS Decryption Node", "SECURE"),
        Pair("Bandwidth Optimizer", "TUNED"),
        Pair("AI Stream Predictor", "OPTIMAL")
    )

    // Coordinate targets allocating specific named hub spaces on PCB silicon mainboards
    val plottedCoords = listOf(
        Triple(0.0f, 0.0f, 0.0f),
        Triple(0.0f, -0.65f, 0.4f),
        Triple(-0.65f, -0.45f, 0.35f),
        Triple(0.65f, -0.45f, 0.35f),
        Triple(-0.85f, 0.05f, 0.15f),
        Triple(0.85f, 0.05f, 0.15f),
        Triple(0.0f, 0.65f, -0.45f),
        Triple(-0.55f, 0.55f, -0.25f),
        Triple(0.55f, 0.55f, -0.25f),
        Triple(-0.45f, -0.15f, -0.55f),
        Triple(0.45f, -0.15f, -0.55f),
        Triple(0.0f, -0.3f, -0.65f)
    )

    // Names and coordinates are paired by position, so plottedCoords needs at least as many
    // entries as hubNameConfigs, or indexing throws IndexOutOfBoundsException.
    hubNameConfigs.forEachIndexed { i, (name, status) ->
        val (x, y, z) = plottedCoords[i]
        nodes.add(
            Node3D(
                id = indexCount,
                x = x,
                y = y,
                z = z,
                isNamedHub = true,
                name = name,
                status = status,
                radiusBase = 6.0f
            )
        )
        hubsIndices.add(indexCount)
        indexCount++
    }

    // Surrounding IO traces pins to complete multi-socket motherboard packaging BGA boards
    val random = Random(1337)
    // Two lobes of 14 nodes each, centred near x = -0.48 and x = +0.48. Random(1337) with this
    // fixed call order (r1, phi, rFactor, radius) gives the same 28 nodes on every run.
    for (sideMult in listOf(-1f, 1f)) {
        repeat(14) {
            val r1 = random.nextFloat()
            // acos of a uniform value in -1..1 makes cos(phi) uniform, which spreads directions
            // evenly over a sphere instead of bunching them at the poles.
            val phi = acos(random.nextFloat() * 2f - 1f)
            // A radial factor of 0.55 to 0.95 places nodes in a shell rather than filling the
            // centre.
            val rFactor = 0.55f + random.nextFloat() * 0.4f

            // Points on an ellipsoid with half-axes 0.45, 0.7 and 0.55, scaled by rFactor and
            // centred at (±0.48, -0.1, 0). Mixing Float with the Double PI makes these Doubles,
            // hence the toFloat calls below.
            val x = 0.48f * sideMult + 0.45f * rFactor * sin(phi) * cos(2f * PI * r1)
            val y = -0.1f + 0.7f * rFactor * sin(phi) * sin(2f * PI * r1)
            val z = 0.55f * rFactor * cos(phi)

            nodes.add(
                Node3D(
                    id = indexCount,
                    x = x.toFloat(),
                    y = y.toFloat(),
                    z = z.toFloat(),
                    isNamedHub = false,
                    radiusBase = 2.2f + random.nextFloat() * 1.6f
                )
            )
            indexCount++
        }
    }

    // Establish PCB silicon traces pathways (direct routing lattice structure)
    for (i in nodes.indices) {
        // j starts at i + 1, so each pair is tested once and every edge has fromIndex < toIndex.
        // With 40 nodes that is 780 tests.
        for (j in i + 1 until nodes.size) {
            val n1 = nodes[i]
            val n2 = nodes[j]
            val dx = n1.x - n2.x
            val dy = n1.y - n2.y
            val dz = n1.z - n2.z
            // For example, hubs 0 and 1 give sqrt(0 + 0.4225 + 0.16) ≈ 0.76.
            val distance = sqrt(dx.pow(2) + dy.pow(2) + dz.pow(2))

            // An edge is a trunk only when both ends are hubs. Hub-to-lobe and lobe-to-lobe links
            // use the 0.38 limit.
            val isTrunk = n1.isNamedHub && n2.isNamedHub
            val threshold = if (isTrunk) 1.15f else 0.38f

            // Hubs 2 and 3 are exactly 1.3 apart, so they get no trunk, while hub 0 at the origin
            // lies within 0.87 of every other hub and links to all of them.
            if (distance < threshold) {
                synapses.add(SynapseEdge(i, j, isTrunk))
            }
        }
    }

    // The composable discards the third element.
    return Triple(nodes, synapses, hubsIndices)
}
