/*
 * Provides Compose modifiers that draw a focus indicator on focusable items. neonGlowBorder paints
 * a blurred, glowing rounded outline behind the content. thinkStreamFocus reads focus from the
 * caller's MutableInteractionSource, so that same source must also be attached to the focusable
 * element. On focus it scales the item, shows a solid border and glow at once, and starts an alpha
 * pulse after three seconds of held focus. When focus is lost, the border and glow disappear
 * immediately.
 */
package com.example.iptvplayer.ui.focus

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import kotlinx.coroutines.delay

/**
 * Used as the glow and border colour in thinkStreamFocus whenever customFocusColor is null.
 */
val neonFocusGreen = Color(0xFF00FF66)
val ElectricGlowGreen = Color(0xFF39FF14)

// ── GOLD FOCUS SYSTEM ────────────────────────────────────────────────────
val GoldFocusPrimary = luxuryGoldBright
val GoldFocusGlow = luxuryGoldPrimary

// Precreated static spec — avoids allocation on every compose
private val PulseAlphaSpec: InfiniteRepeatableSpec<Float> = infiniteRepeatable<Float>(
    animation = tween(833, easing = FastOutSlowInEasing),
    repeatMode = RepeatMode.Reverse
)

/**
 * Draws only behind the content, so the glow sits under whatever the modified element draws
 * itself.
 */
fun Modifier.neonGlowBorder(
    glowColor: Color,
    borderWidth: Dp = 3.dp,
    glowRadius: Dp = 12.dp,
    cornerRadius: Dp = 8.dp
): Modifier = this.drawBehind {
    val paint = Paint()
    paint.asFrameworkPaint().apply {
        isAntiAlias = true
        style = android.graphics.Paint.Style.STROKE
        strokeWidth = borderWidth.toPx()
        // The stroke itself is transparent, so the only visible output is the shadow layer:
        // glowColor blurred by glowRadius around the rounded outline.
        color = android.graphics.Color.TRANSPARENT
        setShadowLayer(
            glowRadius.toPx(), 0f, 0f, glowColor.toArgb()
        )
    }
    // Insetting by half the stroke width keeps the stroke inside the bounds. For example, a 3dp
    // border at density 2 is a 6px stroke, so the rectangle is inset 3px on each side.
    drawContext.canvas.drawRoundRect(
        left = borderWidth.toPx() / 2f,
        top = borderWidth.toPx() / 2f,
        right = size.width - borderWidth.toPx() / 2f,
        bottom = size.height - borderWidth.toPx() / 2f,
        radiusX = cornerRadius.toPx(),
        radiusY = cornerRadius.toPx(),
        paint = paint
    )
}

/**
 * Universal ThinkStream focus indicator system.
 *
 * Behaviour:
 * 1. Focus applied  -> appears instantly, no fade-in delay
 * 2. After holding focus for 3 seconds -> alpha pulse between 55% and 100% begins
 * 3. Focus removed -> stops instantly (no fade-out)
 *
 * Uses neonFocusGreen by default; pass customFocusColor to override it.
 */
fun Modifier.thinkStreamFocus(
    interactionSource: MutableInteractionSource,
    borderWidth: Dp = 3.dp,
    scaleOnFocus: Float = 1.04f,
    cornerRadius: Dp = 8.dp,
    customFocusColor: Color? = null
): Modifier = composed {
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isPulsing = remember { mutableStateOf(false) }
    val themeMode = LocalAppThemeMode.current

    // Capture focus color once — pass customFocusColor to enforce content theming
    val baseGlowColor = customFocusColor ?: neonFocusGreen

    // Keyed on isFocused, so each focus change cancels the running effect. A pending three-second
    // delay is therefore dropped if focus leaves before it ends.
    LaunchedEffect(isFocused) {
        if (isFocused) {
            isPulsing.value = false
            delay(3000L)
            // Only pulse if still focused after 3s
            if (isFocused) isPulsing.value = true
        } else {
            isPulsing.value = false
        }
    }

    // The transition runs for as long as this modifier is composed. pulseAlpha swings from 0.55 to
    // 1.0 and back, taking 833 ms each way, but it only affects drawing once isPulsing is true.
    val infiniteTransition = rememberInfiniteTransition(label = "focus_pulse")
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.55f,
        targetValue = 1.0f,
        animationSpec = PulseAlphaSpec,
        label = "pulse_alpha"
    )

    // A damping ratio of 0.5 lets the scale overshoot scaleOnFocus slightly before settling, and
    // the same spring is used when scaling back to 1.
    val animScale by animateFloatAsState(
        targetValue = if (isFocused) scaleOnFocus else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "focus_scale"
    )

    // Alpha logic: instant on -> instant off
    val effectiveAlpha = when {
        !isFocused     -> 0f        // hidden instantly when unfocused
        isPulsing.value -> pulseAlpha // pulse after 3s hold
        else           -> 1f        // instantly visible on focus
    }

    // The glow is kept at 85% of the border's alpha. For example, at the pulse low of 0.55 the
    // border alpha is 0.55 and the glow alpha is about 0.47.
    val glowColor = baseGlowColor.copy(alpha = effectiveAlpha * 0.85f)
    val borderColor = baseGlowColor.copy(alpha = if (isFocused) effectiveAlpha else 0f)

    // Scale is applied first, so the glow and border grow along with the content. The glow
    // modifier is attached only while focused, and the border width drops to 0dp when unfocused.
    this
        .scale(animScale)
        .then(if (isFocused) Modifier.neonGlowBorder(glowColor, borderWidth, cornerRadius = cornerRadius) else Modifier)
        .border(
            width = if (isFocused) borderWidth else 0.dp,
            color = borderColor,
            shape = RoundedCornerShape(cornerRadius)
        )
}
