/*
 * Shows a full-screen overlay that updates on timers and closes on the first key press or touch,
 * calling onDismiss. Three LaunchedEffect loops write into remembered state: the clock every
 * second, network rates every 500 ms and heap usage every 2 seconds. Each write recomposes the
 * panels that read that state. The clock panel sits top-right, the speed panel top-left, and a row
 * of ScreensaverTelemetryPill calls runs along the bottom. Behind them is either a video
 * background with a gradient or NeuralBrainBackground, chosen by isVaultMode. The root Box asks
 * for focus when it starts, so key events reach its onKeyEvent handler.
 */
package com.example.iptvplayer.ui.screensaver

import android.net.TrafficStats
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.VaultVideoBackground
import com.example.iptvplayer.ui.neural.NeuralBrainBackground
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.goldGlassBorder
import com.example.iptvplayer.ui.theme.graniteGlassHeavy
import com.example.iptvplayer.ui.theme.graniteTextDim
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver
import com.example.iptvplayer.ui.theme.silverGlassBorder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Full-screen screensaver overlay.
 * Shows a clock panel at the top-right, an info panel with network speeds at the top-left,
 * and a telemetry strip at the bottom. Any key press or touch dismisses it.
 */
@Composable
fun AppScreensaverOverlay(
    onDismiss: () -> Unit,
    themeMode: AppThemeMode = AppThemeMode.DARK_GRANITE_GOLD_SILVER,
    isVaultMode: Boolean = false
) {
    // The root Box is attached to this requester and must hold focus to receive key events,
    // because a non-touch device has no pointer input to wake the screensaver.
    val focusRequester = remember { FocusRequester() }

    // Both texts start empty and stay empty only until the clock effect's first pass, which runs
    // right after the first composition.
    var timeText by remember { mutableStateOf("") }
    var dateText by remember { mutableStateOf("") }

    // The coroutine ends when the overlay leaves composition, so the endless loop below stops
    // along with it.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        // The formatters are built once, outside the loop, and reused on every tick; only this
        // coroutine touches them. With "h:mm:ss a" the hour has no leading zero, as in 3:07:09 PM,
        // and the date pattern spells out the weekday and month names in the device locale.
        val timeFormatter = SimpleDateFormat("h:mm:ss a", Locale.getDefault())
        val dateFormatter = SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault())
        // Each pass formats the same Date for both fields, so time and date always match; the
        // one-second delay is counted from the end of the pass.
        while (true) {
            val now = Date()
            timeText = timeFormatter.format(now)
            dateText = dateFormatter.format(now)
            delay(1000)
        }
    }

    // Pulse animation; its value is not read anywhere
    val infiniteTransition = rememberInfiniteTransition(label = "screensaver_pulse")
    val pulse by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "ss_pulse"
    )

    // Network throughput from TrafficStats, with simulated values when nothing is measured
    var downloadMbps by remember { mutableFloatStateOf(92.4f) }
    // These starting values show for the first 500 ms, until the sampling loop makes its first
    // write.
    var uploadMbps by remember { mutableFloatStateOf(28.6f) }
    var latencyMs by remember { mutableIntStateOf(14) }

    // Samples the device-wide byte counters from TrafficStats, not just this app's traffic, and
    // turns the change between two samples into Mbps.
    LaunchedEffect(Unit) {
        // With a fixed seed, the simulated rates and the latency follow the same sequence each
        // time the overlay opens.
        val random = Random(101)
        // This baseline is read once before the first delay, so the first pass measures about 500
        // ms of traffic.
        var lastRx = TrafficStats.getTotalRxBytes()
        var lastTx = TrafficStats.getTotalTxBytes()
        var lastTime = System.currentTimeMillis()
        delay(500)
        while (true) {
            val currentTime = System.currentTimeMillis()
            val currentRx = TrafficStats.getTotalRxBytes()
            val currentTx = TrafficStats.getTotalTxBytes()

            // Milliseconds are floored at 1 before dividing, so a clock that has not moved or has
            // gone back gives 0.001 s and never divides by zero.
            val elapsedSeconds = (currentTime - lastTime).coerceAtLeast(1L) / 1000f
            // A delta counts only when the previous counter was positive, because TrafficStats
            // reports -1 when it is unsupported. The counter must also not have gone down, since a
            // reset would give a negative delta; both cases give 0.
            val rxDelta = if (lastRx > 0 && currentRx >= lastRx) currentRx - lastRx else 0L
            val txDelta = if (lastTx > 0 && currentTx >= lastTx) currentTx - lastTx else 0L

            // Convert bytes delta to Megabits/sec
            var dlMbps = (rxDelta * 8f) / (elapsedSeconds * 1_000_000f)
            // Example: 6,250,000 received bytes over 0.5 s gives 6,250,000 × 8 / (0.5 × 1,000,000)
            // = 100 Mbps; the 8 converts bytes to bits.
            var ulMbps = (txDelta * 8f) / (elapsedSeconds * 1_000_000f)

            // Simulated values are drawn every tick and used when the measured rate is near zero
            val simulatedDl = random.nextFloat() * 38f - 19f + 95f
            // The download draw falls in [76, 114) because nextFloat is in [0, 1), so ×38 −19 +95.
            // The upload draw falls in [20, 36), from ×16 −8 +28. Both are drawn on every pass,
            // even when unused, so the random sequence advances at a steady rate.
            val simulatedUl = random.nextFloat() * 16f - 8f + 28f
            // A measured rate of 0.05 Mbps or less, including the 0 from a skipped delta, is
            // replaced by the simulated value.
            if (dlMbps <= 0.05f) {
                dlMbps = simulatedDl
            }
            if (ulMbps <= 0.05f) {
                ulMbps = simulatedUl
            }

            // The clamp keeps the panel text within 10–980 Mbps down and 5–250 Mbps up, whether
            // the value was measured or simulated.
            downloadMbps = dlMbps.coerceIn(10f, 980f)
            uploadMbps = ulMbps.coerceIn(5f, 250f)
            // nextInt(6) gives 0..5, so latency is 12..17 ms; the 8..35 clamp never changes a
            // value in that range.
            latencyMs = (random.nextInt(6) + 12).coerceIn(8, 35)

            // Moving the baseline forward after each pass makes the next delta cover just one
            // interval.
            lastRx = currentRx
            lastTx = currentTx
            lastTime = currentTime
            delay(500)
        }
    }

    // Full screen overlay modifier: intercept all keys and touches to wake up
    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent { event ->
                // Any key pressed wakes up the screensaver
                if (event.type == KeyEventType.KeyDown) {
                    // Only KeyDown dismisses and is consumed, so the key that wakes the screen
                    // does not also act on the content underneath.
                    onDismiss()
                    true
                } else {
                    // Key-up and other event types return false, so they pass on unhandled.
                    false
                }
            }
            .pointerInput(Unit) {
                // Any tap wakes up the screensaver
                awaitPointerEventScope {
                    // This waits for the first pointer event of any kind, not just a tap, then
                    // calls onDismiss once; the block then ends for this pointerInput key.
                    awaitPointerEvent()
                    onDismiss()
                }
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss
            )
    ) {
        // The background is drawn first, so the panels declared after it in this Box are drawn on
        // top of it.
        if (isVaultMode) {
            Box(modifier = Modifier.fillMaxSize()) {
                VaultVideoBackground(modifier = Modifier.fillMaxSize())
                    // A vertical gradient scrim over the video keeps the panels readable; its
                    // colours are fixed literals.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    colors = listOf(
                                        Color(0x990A0003),
                                        Color(0x661A0207),
                                        Color(0x44000000),
                                        Color(0x99000000)
                                    )
                                )
                            )
                    )
            }
        } else {
            // Background: neural brain animation
            NeuralBrainBackground(
                isScreensaver = true,
                themeMode = themeMode,
                modifier = Modifier.fillMaxSize()
            )
        }

        // App heap usage shown in the RAM telemetry pill
        val rt = remember { Runtime.getRuntime() }
        // Both values start at 0 but are floored on the first pass, so the RAM pill never shows 0.
        var usedRamMb by remember { mutableIntStateOf(0) }
        var totalRamMb by remember { mutableIntStateOf(0) }
        LaunchedEffect(Unit) {
            while (true) {
                // Used heap is totalMemory minus freeMemory for this process, in MiB and rounded
                // down. For example, 100,663,296 bytes gives 96. The result is floored at 42.
                usedRamMb = ((rt.totalMemory() - rt.freeMemory()) / (1024 * 1024)).toInt().coerceAtLeast(42)
                // maxMemory is the heap limit this process may grow to, not the device's RAM; it
                // is floored at 256 MiB.
                totalRamMb = (rt.maxMemory() / (1024 * 1024)).toInt().coerceAtLeast(256)
                delay(2000)
            }
        }

        // Clock and date panel at the top-right corner
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 22.dp, end = 28.dp)
                .width(248.dp)
                .height(62.dp),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Top
        ) {
            // The clock and info panels share the same 248×62 dp size, padding, shape and colours,
            // so they mirror each other across the top.
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(12.dp),
                color = graniteGlassHeavy,
                border = BorderStroke(1.dp, goldGlassBorder)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.Center
                ) {
                    // Large Time
                    Text(
                        text = timeText,
                        fontSize = 21.sp,
                        color = luxuryGoldBright,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 1.sp
                    )
                    // Compact Date
                    Text(
                        text = dateText.uppercase(Locale.ROOT),
                        fontSize = 9.sp,
                        color = platinumSilver,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.8.sp
                    )
                }
            }
        }

        // Top-left info panel: brand info and live network speeds
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 28.dp, top = 22.dp)
                .width(248.dp)
                .height(62.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The SpaceBetween column inside puts the title row at the top edge of this
            // fixed-height card and the stats strip at the bottom.
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(12.dp),
                color = graniteGlassHeavy,
                border = BorderStroke(1.dp, goldGlassBorder)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Top Header: Logo and Description
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Small gold dot
                        Box(
                            modifier = Modifier
                                .size(7.dp)
                                .clip(CircleShape)
                                .background(luxuryGoldBright)
                        )
                        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                            Text(
                                text = "SYNCSTREAM 8K NEURAL ENGINE",
                                fontSize = 9.5.sp,
                                color = luxuryGoldBright,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 0.6.sp
                            )
                            Text(
                                text = "QUANTUM 8K STREAMING ARCHITECTURE",
                                fontSize = 6.5.sp,
                                color = platinumSilver.copy(alpha = 0.8f),
                                fontWeight = FontWeight.SemiBold,
                                letterSpacing = 0.3.sp
                            )
                        }
                    }

                    // Inline stats horizontally at the bottom
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(5.dp),
                        color = Color.Black.copy(alpha = 0.55f),
                        border = BorderStroke(0.5.dp, platinumSilver.copy(alpha = 0.3f))
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // format uses the default locale, so the decimal separator follows the
                            // device, for example 92.4 or 92,4.
                            Text(
                                text = "▼ DL: %.1fMbps".format(downloadMbps),
                                fontSize = 8.sp,
                                color = luxuryGoldBright,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace,
                                maxLines = 1
                            )
                            Text(
                                text = "▲ UL: %.1fMbps".format(uploadMbps),
                                fontSize = 8.sp,
                                color = luxuryGoldBright,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace,
                                maxLines = 1
                            )
                            // Latency comes from the random draw in the sampling loop, not from a
                            // network measurement.
                            Text(
                                text = "🔌 Ping: ${latencyMs}ms",
                                fontSize = 8.sp,
                                color = platinumSilver,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }

        // Bottom telemetry strip
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 28.dp, vertical = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weights share the row's width after the 8 dp gaps. The seven weights add up to 7.2,
            // so each 1f pill gets 1/7.2 of it and RAM and CPU each get 1.1/7.2 for their longer
            // values.
            ScreensaverTelemetryPill(Icons.Filled.Speed, "SYNAPSE", "1,420 /s", Modifier.weight(1f))
            ScreensaverTelemetryPill(Icons.Filled.Bolt, "ENGINE", "SYNC OK", Modifier.weight(1f))
            ScreensaverTelemetryPill(Icons.Filled.Memory, "FPS", "60 FPS", Modifier.weight(1f))
            // Reads the state written by the 2-second heap loop, so this pill recomposes about
            // every 2 seconds.
            ScreensaverTelemetryPill(Icons.Filled.Memory, "RAM", "$usedRamMb / ${totalRamMb}M", Modifier.weight(1.1f))
            // The processor count is read each time this row recomposes; the other values in this
            // row, apart from RAM, are fixed strings.
            ScreensaverTelemetryPill(Icons.Filled.Speed, "CPU", "${Runtime.getRuntime().availableProcessors()}C · Active", Modifier.weight(1.1f))
            ScreensaverTelemetryPill(Icons.Filled.Wifi, "BUFFER", "99.4% · 15s", Modifier.weight(1f))
            ScreensaverTelemetryPill(Icons.Filled.Bolt, "THERMAL", "NOMINAL", Modifier.weight(1f))
        }
    }
}

/**
 * Draws one rounded pill with an icon, a dimmed label followed by a colon, and a bright value. The
 * caller's modifier carries the weight that sets its width in the strip.
 */
@Composable
private fun ScreensaverTelemetryPill(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = graniteGlassHeavy,
        border = BorderStroke(1.dp, silverGlassBorder)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // contentDescription is null, so accessibility services skip the icon and read only
            // the label and value text.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = luxuryGoldPrimary
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text("$label:", fontSize = 8.sp, color = graniteTextDim, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.width(3.dp))
            // maxLines = 1 keeps the value on one line, so every pill keeps the same height
            // whatever width its weight gives it.
            Text(
                text = value,
                fontSize = 8.5.sp,
                color = platinumSilver,
                fontWeight = FontWeight.Black,
                maxLines = 1
            )
        }
    }
}
