/*
 * Paints a stylized logo into the DrawScope it is invoked with, scaling every coordinate by the
 * canvas width and height: a gradient wedge at the top-right, six dots, a translucent body, two
 * tail shards hanging below and left of the bounds, and two dark strokes over the shards. Shapes
 * are painted in that order, so later ones cover earlier ones where they overlap.
 */
package com.example.iptvplayer.ui.header

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

private object HolographicLogoDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
    val width = canvas.size.width
    val height = canvas.size.height
    
    // Wedge in the top-right corner
    val mainPath = Path().apply {
        moveTo(width * 0.45f, 0f)
        lineTo(width, 0f)
        lineTo(width, height * 0.45f)
        // Returns to the start along a curve whose control point lies below the straight chord;
        // halfway it passes (0.7125w, 0.2875h) against the chord's (0.725w, 0.225h), so the lower
        // edge sags inward.
        quadraticBezierTo(width * 0.7f, height * 0.35f, width * 0.45f, 0f)
        close()
    }
    canvas.drawPath(
        path = mainPath,
        brush = Brush.linearGradient(
            colors = listOf(
                Color(0xEE120004),
                Color(0xDD3A0410),
                Color(0xCC120004)
            )
        )
    )
    
    // Dots spaced along the wedge's diagonal edge
    for (i in 0 until 6) {
        // t runs 0, 0.2 … 1, putting dots on the straight chord from (0.45w, 0) to (w, 0.45h),
        // inside the wedge; t = 0.4 gives (0.67w, 0.18h), and the radius is in pixels, not dp.
        val t = i / 5f
        canvas.drawCircle(
            color = Color(0xFFFF4081).copy(alpha = 0.5f),
            radius = 1.5f,
            center = Offset(x = (0.55f * t + 0.45f) * width, y = t * 0.45f * height)
        )
    }

    // Dark translucent body shape
    val tvPath = Path().apply {
        moveTo(width * 0.2f, 0f)
        lineTo(width * 0.85f, 0f)
        quadraticBezierTo(width * 0.9f, height * 0.6f, width * 0.35f, height * 0.9f)
        quadraticBezierTo(width * 0.1f, height * 0.5f, width * 0.2f, 0f)
        close()
    }
    canvas.drawPath(path = tvPath, color = Color(0x770D0104))

    // Curved tail extending below and to the left
    val tailPath = Path().apply {
        moveTo(width * 0.12f, height * 0.65f)
        // x drops below 0 and y passes the height, so this shape shows outside the canvas only
        // where the caller does not clip.
        quadraticBezierTo(width * 0.05f, height * 0.95f, -width * 0.08f, height * 1.25f)
        lineTo(-width * 0.02f, height * 1.35f)
        quadraticBezierTo(-width * 0.04f, height * 1.45f, -width * 0.14f, height * 1.42f)
        quadraticBezierTo(-width * 0.18f, height * 1.35f, -width * 0.14f, height * 1.22f)
        quadraticBezierTo(-width * 0.02f, height * 0.90f, width * 0.04f, height * 0.65f)
        close()
    }
    canvas.drawPath(
        path = tailPath,
        brush = Brush.verticalGradient(
            colors = listOf(Color(0x991A0106), Color(0xBB0D0103), Color(0xDD000000))
        )
    )

    // Smaller secondary shard path
    val leakPath = Path().apply {
        moveTo(width * 0.28f, height * 0.75f)
        quadraticBezierTo(width * 0.18f, height * 1.1f, width * 0.06f, height * 1.4f)
        lineTo(width * 0.12f, height * 1.48f)
        quadraticBezierTo(width * 0.08f, height * 1.56f, -width * 0.02f, height * 1.52f)
        quadraticBezierTo(-width * 0.06f, height * 1.44f, 0f, height * 1.32f)
        quadraticBezierTo(width * 0.1f, height * 1.05f, width * 0.2f, height * 0.75f)
        close()
    }
    canvas.drawPath(
        path = leakPath,
        brush = Brush.verticalGradient(
            colors = listOf(Color(0x88240209), Color(0xAA120104), Color(0xCC000000))
        )
    )

    // Diagonal cut lines across the shards
    canvas.drawLine(
        color = Color(0xAA000000),
        start = Offset(width * 0.08f, height * 0.7f),
        end = Offset(-width * 0.1f, height * 1.35f),
        strokeWidth = 1.2f
    )
    // Stroke widths are raw pixels, so these lines stay equally thin on denser screens.
    canvas.drawLine(
        color = Color(0xAA000000),
        start = Offset(width * 0.24f, height * 0.8f),
        end = Offset(width * 0.04f, height * 1.45f),
        strokeWidth = 1.2f
    )
}
}
