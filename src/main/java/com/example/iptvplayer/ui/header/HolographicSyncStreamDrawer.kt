/*
 * Draws a glowing spark at a point on the canvas outline chosen by an animated progress value,
 * trailed by six fading dots, with an intensity value scaling brightness. Both values are read
 * from State on each draw, so the drawing changes when they do. Progress 0 and 1 both map to the
 * top-left corner, and rising progress moves clockwise.
 */
package com.example.iptvplayer.ui.header

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import kotlin.random.Random

private class HolographicSyncStreamDrawer(
    private val sparkProgress: State<Float>,
    private val sparkIntensity: State<Float>,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) = with(canvas) {
        val w = canvas.size.width
        val h = canvas.size.height
        val perimeter = (w + h) * 2f

        // With w = 200 and h = 100 the perimeter is 600, so t = 0.5 gives distance 300, the
        // bottom-right corner (200, 100), and t = -0.25 wraps to 0.75, giving (50, 100).
        fun getPointOnPerimeter(t: Float): Pair<Float, Float> {
            // Wrap t into [0, 1), also for negative values
            val adjustedT = (t % 1f + 1f) % 1f
            val distance = adjustedT * perimeter

            return when {
                distance < w -> Pair(distance, 0f) // Top edge left to right
                distance < w + h -> Pair(w, distance - w) // Right edge top to bottom
                distance < 2f * w + h -> Pair(w - (distance - (w + h)), h) // Bottom edge right to left
                else -> Pair(0f, h - (distance - (2f * w + h))) // Left edge bottom to top
            }
        }

        val trailCount = 6
        for (i in 1..trailCount) {
            // Each trail dot sits 0.012 of the perimeter further back, so the sixth lags by 0.072
            // and, near progress 0, the trail wraps onto the left edge.
            val trailT = sparkProgress.value - (i * 0.012f)
            val point = getPointOnPerimeter(trailT)
            val px = point.first
            val py = point.second
            // At intensity 1 alpha falls from about 0.56 (i = 1) to about 0.09 (i = 6), and radius
            // from 10.5 to 3 px, so the 2 px floor is never hit.
            val trailAlpha = sparkIntensity.value * (1f - i.toFloat() / (trailCount + 1)) * 0.65f
            canvas.drawCircle(
                color = luxuryGoldBright.copy(alpha = trailAlpha),
                radius = (12f - (i * 1.5f)).coerceAtLeast(2f),
                center = Offset(px, py)
            )
        }

        val primary = getPointOnPerimeter(sparkProgress.value)
        val cx = primary.first
        val cy = primary.second

        // Only the two inner stops scale with intensity, so at intensity 0 a faint gold halo
        // remains; the gradient radius equals the circle's, so transparency reaches its rim.
        canvas.drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    Color.White.copy(alpha = 0.95f * sparkIntensity.value),
                    luxuryGoldBright.copy(alpha = 0.9f * sparkIntensity.value),
                    luxuryGoldPrimary.copy(alpha = 0.55f),
                    Color(0x44FFD700),
                    Color.Transparent
                ),
                center = Offset(cx, cy),
                radius = 28.dp.toPx()
            ),
            center = Offset(cx, cy),
            radius = 28.dp.toPx()
        )

        canvas.drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(Color.White, luxuryGoldBright.copy(alpha = 0.9f), Color.Transparent),
                center = Offset(cx, cy),
                radius = 12.dp.toPx()
            ),
            center = Offset(cx, cy),
            radius = 12.dp.toPx()
        )

        canvas.drawCircle(
            color = Color.White,
            center = Offset(cx, cy),
            radius = 3.2.dp.toPx()
        )

        // Seeding from the progress value's hash makes the jitter stable across redraws at one
        // progress; x and y each shift at most ±4 dp, y from a generator seeded one higher.
        val sparkRandom = Random(sparkProgress.value.hashCode())
        val sx = cx + (sparkRandom.nextFloat() - 0.5f) * 8.dp.toPx()
        val sy = cy + (Random(sparkProgress.value.hashCode() + 1).nextFloat() - 0.5f) * 8.dp.toPx()
        canvas.drawLine(
            color = Color.White.copy(alpha = 0.9f * sparkIntensity.value),
            start = Offset(cx, cy),
            end = Offset(sx, sy),
            strokeWidth = 1.6f
        )
    }
}
