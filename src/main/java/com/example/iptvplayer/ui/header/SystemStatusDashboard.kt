/*
 * Draws the app's top header bar: a logo tile, an animated title and a link row on the left, and
 * mode-dependent navigation buttons plus a clock on the right. SystemStatusDashboard composes all
 * of these and keeps the small UI state they share: focus flags and whether the contact dialog is
 * open. Button taps and remote-control key presses go out only through the callbacks passed in.
 * The one exception is the contact flow: ContactSupportDialog collects four fields, and the
 * dashboard turns them into an email intent itself. rememberTelemetryManager and WifiSignalBars
 * are standalone helpers that other screens can compose next to the header.
 */
package com.example.iptvplayer.ui.header

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.R
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

// Header palette
private val BgPanel = Color(0xFF060B13)
private val TextPrimary = Color(0xFFFFFFFF)
private val TextMuted = Color(0xFF6A7582)
private val TextDim = Color(0xFF3A4A5C)
private val AccentGreen = Color(0xFF00FF66)
private val AccentAmber = Color(0xFFFFB800)
private val AccentBlue = Color(0xFF007FFF)
/**
 * SignalGreen marks a full four-bar signal in WifiSignalBars. AccentAmber serves as both the two-
 * and three-bar color and a light-theme accent for the Contact button.
 */
private val SignalGreen = Color(0xFF00E676)
private val BorderSubtle = Color(0xFF16253B)

/**
 * Remembers a TelemetryManager, starts its updates in the composition's scope
 * and stops them when the composition is disposed.
 */
@Composable
fun rememberTelemetryManager(): TelemetryManager {
    // The context is read once here and handed to the remembered TelemetryManager. A later change
    // of LocalContext does not rebuild the manager, because the remember block has no keys.
    val context = LocalContext.current
    val manager = remember { TelemetryManager(context) }

    // This scope is tied to this call site and is cancelled when the composable leaves
    // composition. Any coroutine that startUpdates launches in it cannot outlive the screen.
    val scope = rememberCoroutineScope()
    // The Unit key makes the effect run once per entry into composition, so updates are started
    // once and not on every recomposition.
    LaunchedEffect(Unit) {
        manager.startUpdates(scope)
    }

    // DisposableEffect needs its block to return a DisposableEffectResult. Its dispose step runs
    // when the composable leaves, after which the manager should no longer be used.
    DisposableEffect(Unit) { TelemetryManagerDisposable(manager) }

    return manager
}

/**
 * Four-bar WiFi signal gauge.
 */
@Composable
fun WifiSignalBars(
    bars: Int,
    modifier: Modifier = Modifier
) {
    // Bar heights and widths, shortest to tallest
    val barHeights = listOf(5.dp, 9.dp, 13.dp, 17.dp)
    // Both lists are indexed by bar position 0..3, so they must stay exactly four long to match
    // the loop below.
    val barWidths = listOf(4.dp, 5.dp, 6.dp, 7.dp)

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // A bar is lit when its index is below bars, and the color depends on the total. For
        // example, bars=3 lights indices 0..2 in amber and leaves index 3 dim, while bars=1 lights
        // one red bar. Zero or negative values light nothing, and values above 4 light all four in
        // green.
        for (i in 0 until 4) {
            val isActive = i < bars
            val barColor = when {
                isActive && bars >= 4 -> SignalGreen
                isActive && bars >= 2 -> AccentAmber
                isActive -> Color(0xFFFF3B30)
                else -> TextDim
            }
            
            Box(
                modifier = Modifier
                    .width(barWidths[i])
                    .height(barHeights[i])
                    .background(barColor, RoundedCornerShape(topStart = 1.dp, topEnd = 1.dp))
            )
        }
    }
}

/**
 * Compact live clock showing the time and date, refreshed every 5 seconds.
 */
@Composable
fun LiveClockDisplay(modifier: Modifier = Modifier) {
    // The state starts empty, so the first frame draws two blank Text lines until the effect below
    // fills them in.
    var currentTime by remember { mutableStateOf("") }
    var currentDate by remember { mutableStateOf("") }

    // The loop has no exit condition. It stops only when LaunchedEffect cancels the coroutine at
    // its delay, which happens when the clock leaves composition.
    LaunchedEffect(Unit) {
        // Both formatters are built once with the locale current at first run. "h:mm a" gives a
        // 12-hour time with an AM/PM marker, and "EEE, MMM d" gives a short weekday, month and
        // day.
        val timeFormatter = SimpleDateFormat("h:mm a", Locale.getDefault())
        val dateFormatter = SimpleDateFormat("EEE, MMM d", Locale.getDefault())
        while (true) {
            val now = Date()
            currentTime = timeFormatter.format(now)
            currentDate = dateFormatter.format(now)
            // With a 5-second tick, a minute change can appear up to 5 seconds late.
            delay(5000)
        }
    }

    // The date line is centered under the larger, heavier time line, with 1.dp between them.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(1.dp)
    ) {
        Text(
            text = currentTime,
            color = TextPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black
        )
        Text(
            text = currentDate,
            color = TextMuted,
            fontSize = 10.sp
        )
    }
}



/**
 * Overall clean, modern top status informational panel.
 */
@Composable
fun SystemStatusDashboard(
    manager: TelemetryManager,
    onAllChannelsSelected: () -> Unit = NoOpAllChannelsSelected,
    onMoviesSelected: () -> Unit = NoOpMoviesSelected,
    onRefreshClicked: () -> Unit = NoOpRefreshClicked,
    onLogoDoubleTapped: () -> Unit = NoOpLogoDoubleTapped,
    onServiceEval: () -> Unit = NoOpServiceEval,
    onExitVaultMode: () -> Unit = NoOpExitVaultMode,
    onSettingsClicked: () -> Unit = NoOpSettingsClicked,
    liveCount: Int = 0,
    vodCount: Int = 0,
    modifier: Modifier = Modifier,
    logoResId: Int = R.drawable.app_logo,
    isVaultMode: Boolean = false
) {
    // The context is used to launch the link and email intents and to show toasts.
    val context = LocalContext.current
    val colors = LocalSyncStreamColors.current
    val themeMode = LocalAppThemeMode.current
    // Only the DARK_GRANITE_GOLD_SILVER theme counts as dark here. Every other AppThemeMode gets
    // the cyan, green and amber accents.
    val isDark = themeMode == AppThemeMode.DARK_GRANITE_GOLD_SILVER

    // This flag is the only switch for the contact dialog. The Contact button sets it, and both
    // dismiss and submit clear it.
    var showContactModal by remember { mutableStateOf(false) }
    
    // Taskbar Remote Focus State Checkers
    var isLogoFocused by remember { mutableStateOf(false) }
    var isLinkFocused by remember { mutableStateOf(false) }

    // The accent is shared by the Channels and Movies buttons, so those two always match each
    // other.
    val titleAccentColor = if (isDark) luxuryGoldBright else Color(0xFF00E5FF)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        colors.surfaceGlass, // Transparent glass backdrop matching surface
                        Color.Transparent
                    )
                )
            )
    ) {
        // SpaceBetween pushes the logo/title group to the start and the buttons/clock group to the
        // end. The contact dialog, declared between them, draws in its own window.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Left group: logo tile, then a column holding the animated title and the link row.
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // High-resolution 3D holographic promo tile box containing native standard logo
                HolographicLogoBox(
                    logoResId = logoResId,
                    isFocused = isLogoFocused,
                    onClick = onLogoDoubleTapped,
                    isVaultMode = isVaultMode,
                    modifier = Modifier
                        .size(56.dp)
                        .onFocusChanged { isLogoFocused = it.isFocused }
                        .focusable()
                        .onKeyEvent { keyEvent ->
                            if (keyEvent.type == KeyEventType.KeyDown) {
                                // D-pad centre and Enter on key-down trigger the same callback as
                                // a touch on the tile. Returning true consumes the event so
                                // nothing else handles the same press.
                                val keyCode = keyEvent.nativeKeyEvent.keyCode
                                if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                                    onLogoDoubleTapped()
                                    return@onKeyEvent true
                                }
                            }
                            // Every other key, and every key-up, is left unconsumed so focus
                            // navigation still moves off the tile.
                            false
                        }
                )

                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Center
                ) {
                    // Lustrous 3D holographic color border title
                    HolographicSyncStreamTitle(
                        fontSize = 24.sp
                    )

                    Spacer(modifier = Modifier.height(2.dp))

                    // onFocusChanged sits before clickable, so it reports the focus of the
                    // clickable node. That drives the link text color below.
                    Row(
                        modifier = Modifier
                            .onFocusChanged { isLinkFocused = it.isFocused }
                            .clickable {
                                // ACTION_VIEW opens the web address in whatever app handles it.
                                try {
                                    val intent = android.content.Intent(
                                        android.content.Intent.ACTION_VIEW,
                                        android.net.Uri.parse("https://vendor.example")
                                    )
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    // When no app can open the address, startActivity throws. The
                                    // error is only logged, and the tap has no visible effect.
                                    e.printStackTrace()
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(
                            text = "powered by ",
                            color = colors.textMuted,
                            fontSize = 9.5.sp,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = 0.5.sp
                        )
                        // The link text turns neon green while its row has focus and is sky blue
                        // otherwise. This is the only focus cue for the link.
                        Text(
                            text = "vendor.example",
                            color = if (isLinkFocused) com.example.iptvplayer.ui.focus.neonFocusGreen else Color(0xFF38BDF8), // Sky Blue Accent
                            fontSize = 9.5.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.5.sp,
                            textDecoration = androidx.compose.ui.text.style.TextDecoration.Underline
                        )
                    }
                }
            }

            // The dialog is only in composition while the flag is true. Its remembered field
            // values are dropped on every close, so each opening starts with empty fields.
            if (showContactModal) {
                ContactSupportDialog(
                    onDismiss = { showContactModal = false },
                    onSubmit = { name, email, phone, issue ->
                        try {
                            // ACTION_SENDTO with a mailto: URI limits the handlers to email apps.
                            // The extras fill in recipients, a copy recipient, the subject and the
                            // body.
                            val intent = android.content.Intent(android.content.Intent.ACTION_SENDTO).apply {
                                data = android.net.Uri.parse("mailto:support@app.example")
                                putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
                                putExtra(android.content.Intent.EXTRA_BCC, arrayOf("copy@app.example"))
                                // The sender's name goes into the subject exactly as typed. An
                                // empty name leaves the subject ending in "from ".
                                putExtra(android.content.Intent.EXTRA_SUBJECT, "SyncStream Support: Issue / Feedback from $name")
                                // The body lays out the four fields on labelled lines, with the
                                // message after a blank line. Empty fields still produce their
                                // labels.
                                putExtra(android.content.Intent.EXTRA_TEXT, "Name: $name\nEmail: $email\nPhone: $phone\n\nIssue / Message:\n$issue")
                            }
                            // The chooser lets the user pick an email app each time instead of
                            // relying on a default.
                            context.startActivity(android.content.Intent.createChooser(intent, "Send Support Email"))
                            // This toast shows as soon as the chooser opens, before the user has
                            // sent anything or even picked an app.
                            android.widget.Toast.makeText(context, "Support request prepared. Thank you!", android.widget.Toast.LENGTH_LONG).show()
                        } catch (e: Exception) {
                            // Any exception, such as no email app, ends up here, and the user is
                            // told the request was not sent. The dialog is closed on both paths.
                            android.widget.Toast.makeText(context, "No email app could send the request. Please email support@app.example.", android.widget.Toast.LENGTH_LONG).show()
                        }
                        showContactModal = false
                    }
                )
            }

            // Right : Navigation Actions + Live clock
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // In vault mode the header offers only Refresh and Exit Vault, both in the
                    // pink vault accent. In the other mode it shows five buttons whose accents
                    // follow the theme.
                    if (isVaultMode) {
                        // Vault Mode Actions (Only Refresh and Exit Vault Mode)
                        TopHeaderNavButton(
                            icon = Icons.Default.Refresh,
                            label = "Refresh",
                            accentColor = Color(0xFFFF3377),
                            onClick = onRefreshClicked
                        )
                        TopHeaderNavButton(
                            icon = Icons.AutoMirrored.Filled.ExitToApp,
                            label = "Exit Vault",
                            accentColor = Color(0xFFFF3377),
                            onClick = onExitVaultMode
                        )
                    } else {
                        // Standard Mode Actions
                        TopHeaderNavButton(
                            icon = Icons.Default.Tv,
                            label = "Channels",
                            accentColor = titleAccentColor,
                            onClick = onAllChannelsSelected,
                            badgeCount = if (liveCount >= 1000) "${liveCount / 1000}k" else if (liveCount > 0) "$liveCount" else ""
                        )
                        // Badge text for both counts: 1000 or more is shown in whole thousands,
                        // truncated, so 12345 becomes "12k" and 1999 becomes "1k". Values 1..999
                        // are shown as is. Zero or negative counts give "", which
                        // TopHeaderNavButton hides.
                        TopHeaderNavButton(
                            icon = Icons.Default.VideoLibrary,
                            label = "Movies",
                            accentColor = titleAccentColor,
                            onClick = onMoviesSelected,
                            badgeCount = if (vodCount >= 1000) "${vodCount / 1000}k" else if (vodCount > 0) "$vodCount" else ""
                        )
                        TopHeaderNavButton(
                            icon = Icons.Default.Refresh,
                            label = "Refresh",
                            accentColor = if (isDark) luxuryGoldPrimary else AccentGreen,
                            onClick = onRefreshClicked
                        )
                        // Contact has no external callback. It only opens the dialog kept in this
                        // composable.
                        TopHeaderNavButton(
                            icon = Icons.Default.Email,
                            label = "Contact",
                            accentColor = if (isDark) platinumSilver else AccentAmber,
                            onClick = { showContactModal = true }
                        )
                        TopHeaderNavButton(
                            icon = Icons.Default.Settings,
                            label = "Settings",
                            accentColor = if (isDark) luxuryGoldBright else AccentGreen,
                            onClick = onSettingsClicked
                        )
                    }
                }
                
                // The end padding keeps the clock text off the Row's 16.dp end padding edge.
                LiveClockDisplay(modifier = Modifier.padding(end = 4.dp))
            }
        }
        
        // Precision lighting edge
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(1.5.dp)
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color.Transparent, 
                            colors.glassBorder, 
                            if (isDark) luxuryGoldPrimary.copy(alpha = 0.5f) else AccentGreen.copy(alpha = 0.35f), 
                            colors.glassBorder, 
                            Color.Transparent
                        )
                    )
                )
        )
    }
}

/**
 * Logo tile whose border and fill reflect focus and vault mode. onClick handles touch only; key
 * handling comes from the modifier the caller passes in.
 */
@Composable
fun HolographicLogoBox(
    logoResId: Int,
    isFocused: Boolean,
    onClick: () -> Unit,
    isVaultMode: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The border thickens from 1.2.dp to 2.5.dp on focus, so the focus change is visible even
    // without the color change.
    val borderThickness = if (isFocused) 2.5.dp else 1.2.dp
    // There are four border cases. Focused shows neon green, or hot pink in vault mode. Unfocused
    // shows the gold glass border, or a 60% alpha pink in vault mode.
    val borderColor = if (isFocused) {
        if (isVaultMode) Color(0xFFFF2A6D) else com.example.iptvplayer.ui.focus.neonFocusGreen
    } else {
        if (isVaultMode) Color(0xFFFF4081).copy(alpha = 0.6f) else com.example.iptvplayer.ui.theme.goldGlassBorder
    }
    // The background ignores focus and changes only between vault and normal mode.
    val boxBackgroundColor = if (isVaultMode) Color(0xFF1E0409) else com.example.iptvplayer.ui.theme.graniteDarkCard

    // The caller's modifier comes first, so its size, focus and key handlers wrap this clickable.
    Box(
        modifier = modifier
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The Surface fills the tile and clips the logo to 10.dp corners.
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(10.dp),
            color = boxBackgroundColor,
            border = BorderStroke(borderThickness, borderColor)
        ) {
            Image(
                painter = androidx.compose.ui.res.painterResource(id = logoResId),
                contentDescription = "SyncStream Official Logo",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(3.dp)
            )
        }

        // Ethereal glowing vault mode border glow
        if (isVaultMode) {
            // The glow Canvas is drawn after the Surface, so it sits on top of the logo tile's
            // border.
            androidx.compose.foundation.Canvas(modifier = Modifier.fillMaxSize()) {
                // A native Paint is used because setShadowLayer gives the blurred outer glow. The
                // Paint is rebuilt on every draw pass.
                val shadowPaint = android.graphics.Paint().apply {
                    isAntiAlias = true
                    style = android.graphics.Paint.Style.STROKE
                    strokeWidth = 1.dp.toPx()
                    color = android.graphics.Color.WHITE
                    // A 12.dp blur with zero offset spreads the pink glow evenly around the thin
                    // white stroke.
                    setShadowLayer(
                        12.dp.toPx(),
                        0f,
                        0f,
                        android.graphics.Color.parseColor("#FF0055")
                    )
                }
                // The rectangle spans the whole canvas, and its 10.dp corner radius matches the
                // Surface shape so the glow follows the tile outline.
                drawContext.canvas.nativeCanvas.drawRoundRect(
                    0f,
                    0f,
                    size.width,
                    size.height,
                    10.dp.toPx(),
                    10.dp.toPx(),
                    shadowPaint
                )
            }
        }
    }
}

/**
 * Animated holographic title with a travelling border spark and a shimmering fill.
 */
@Composable
fun HolographicSyncStreamTitle(
    text: String = "SYNCSTREAM 8K",
    fontSize: TextUnit = 24.sp,
    modifier: Modifier = Modifier
) {
    // One infinite transition drives three independent loops: the spark position, the glow pulse
    // and the shimmer sweep.
    val infiniteTransition = rememberInfiniteTransition(label = "title_spark_anim")

    // Travel progress of the border spark, one lap every 7.5 seconds
    val borderOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(7500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "spark_prog"
    )

    // Swings between 0.85 and 1.0 every 600 ms and back. It scales the outer glow alpha from 0.22
    // down to about 0.187.
    val sparkPulseScale by infiniteTransition.animateFloat(
        initialValue = 0.85f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "spark_int"
    )

    // Shimmer sweeps across the interior platinum silver fill every 4.5 seconds
    val shimmerProg by infiniteTransition.animateFloat(
        initialValue = -0.5f,
        targetValue = 1.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(4500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "text_shimmer"
    )

    // Only the shimmer fill and the text glow color depend on the theme. The frame card and its
    // gold border are the same in every theme.
    val themeMode = LocalAppThemeMode.current
    val isLuxuryMode = themeMode == AppThemeMode.DARK_GRANITE_GOLD_SILVER
    val frameCardColor = com.example.iptvplayer.ui.theme.graniteDarkCard.copy(alpha = 0.8f)
    val frameBorderStroke = BorderStroke(1.2.dp, com.example.iptvplayer.ui.theme.goldGlassBorder)

    // The caller's modifier goes on the Surface, so size and position apply to the framed card as
    // a whole.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = frameCardColor,
        border = frameBorderStroke
    ) {
        // The Canvas uses matchParentSize, so it takes the Box's size, set by the padded text,
        // without enlarging it.
        Box(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
            contentAlignment = Alignment.Center
        ) {
            // Animate rotating high-performance Canvas spark frame
            androidx.compose.foundation.Canvas(modifier = Modifier.matchParentSize()) {
                // The spark path is inset 1.2.dp, the width of the frame border stroke, so the
                // spark rides along the border.
                val padVal = 1.2.dp.toPx()
                val rectLeft = padVal
                val rectTop = padVal
                val rectRight = size.width - padVal
                val rectBottom = size.height - padVal

                // pathLen is the perimeter of the inset rectangle. For a 200 by 40 px inset
                // rectangle it is 480 px, and each side's entry window, pathLen * 0.22, is 105.6
                // px.
                val pathLen = 2 * (rectRight - rectLeft) + 2 * (rectBottom - rectTop)
                // borderOffset runs 0 to 1, so scrollPoint is the spark's distance along the
                // perimeter: top, then right side, then bottom, then left.
                val scrollPoint = borderOffset * pathLen

                // High-fidelity glowing background outer energy beam
                drawRoundRect(
                    color = Color(0xFF00E5FF).copy(alpha = 0.22f * sparkPulseScale),
                    topLeft = androidx.compose.ui.geometry.Offset(rectLeft + 1.dp.toPx(), rectTop + 1.dp.toPx()),
                    size = androidx.compose.ui.geometry.Size(size.width - 2.dp.toPx(), size.height - 2.dp.toPx()),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(8.dp.toPx()),
                    style = androidx.compose.ui.graphics.drawscope.Stroke(
                        width = 2.8.dp.toPx(),
                        cap = androidx.compose.ui.graphics.StrokeCap.Round
                    )
                )

                // Segment 1: Top Border (Jade Green: #00FF88)
                if (scrollPoint in 0f..minOf(scrollPoint + pathLen * 0.22f, rectRight - rectLeft)) {
                    // The top branch's test holds whenever 0 ≤ scrollPoint ≤ the top side's width.
                    // The drawn piece runs from scrollPoint to scrollPoint + pathLen * 0.22 and is
                    // cut at the corner. With the 480 px example, 50 draws 50..155.6 and 120 draws
                    // 120..200.
                    val startX = rectLeft + scrollPoint
                    drawLine(
                        color = Color(0xFF00FF88),
                        start = androidx.compose.ui.geometry.Offset(startX, rectTop),
                        end = androidx.compose.ui.geometry.Offset(rectLeft + minOf(scrollPoint + pathLen * 0.22f, rectRight - rectLeft), rectTop),
                        strokeWidth = 2.8.dp.toPx(),
                        cap = androidx.compose.ui.graphics.StrokeCap.Round
                    )
                }
                // Segment 2: Right Border (Jade Green: #00FF88 -> Electric Sky Blue: #00E5FF)
                else if (scrollPoint > rectRight - rectLeft && scrollPoint < rectRight - rectLeft + pathLen * 0.22f) {
                    // start is the distance down the right side. Branches are tested in order, so
                    // an offset in two windows draws only the earlier side. With the 480 px
                    // example, 216 gives start 16 and a line from top+16 to top+24.8.
                    val start = scrollPoint - (rectRight - rectLeft)
                    // The right and left pieces are 22% of the height, not of the perimeter. In
                    // the example that is 8.8 px, against 44 px on the bottom.
                    val cLen = (rectBottom - rectTop) * 0.22f

                    val dynamicGradient = Brush.verticalGradient(
                        colors = listOf(Color(0xFF00FF88), Color(0xFF00E5FF)),
                        startY = rectTop + start,
                        endY = rectTop + minOf(start + cLen, rectBottom - rectTop)
                    )

                    drawLine(
                        brush = dynamicGradient,
                        start = androidx.compose.ui.geometry.Offset(rectRight, rectTop + start),
                        end = androidx.compose.ui.geometry.Offset(rectRight, rectTop + minOf(start + cLen, rectBottom - rectTop)),
                        strokeWidth = 2.8.dp.toPx(),
                        cap = androidx.compose.ui.graphics.StrokeCap.Round
                    )
                }
                // Segment 3: Bottom Border (Electric Sky Blue: #00E5FF)
                else if (scrollPoint > rectRight - rectLeft + (rectBottom - rectTop) && 
                         scrollPoint < rectRight - rectLeft + (rectBottom - rectTop) + pathLen * 0.22f) {
                    // The bottom piece runs right to left from the bottom-right corner. The
                    // right-side window ends at 305.6 in the example, so the bottom branch is
                    // reached only for offsets from about 305.6 up to 345.6.
                    val start = scrollPoint - (rectRight - rectLeft) - (rectBottom - rectTop)
                    val cLen = (rectRight - rectLeft) * 0.22f
                    drawLine(
                        color = Color(0xFF00E5FF),
                        start = androidx.compose.ui.geometry.Offset(rectRight - start, rectBottom),
                        end = androidx.compose.ui.geometry.Offset(rectRight - minOf(start + cLen, rectRight - rectLeft), rectBottom),
                        strokeWidth = 2.8.dp.toPx(),
                        cap = androidx.compose.ui.graphics.StrokeCap.Round
                    )
                }
                // Segment 4: Left Border (Electric Sky Blue: #00E5FF -> Jade Green: #00FF88)
                else if (scrollPoint > rectRight - rectLeft + (rectBottom - rectTop) + (rectRight - rectLeft) && 
                         scrollPoint < rectRight - rectLeft + (rectBottom - rectTop) + (rectRight - rectLeft) + pathLen * 0.22f) {
                    // The left piece runs upward from the bottom-left corner. scrollPoint never
                    // exceeds pathLen, so with the example this branch covers 440..480.
                    val start = scrollPoint - (rectRight - rectLeft) - (rectBottom - rectTop) - (rectRight - rectLeft)
                    val cLen = (rectBottom - rectTop) * 0.22f
                    
                    val dynamicGradient = Brush.verticalGradient(
                        colors = listOf(Color(0xFF00E5FF), Color(0xFF00FF88)),
                        startY = rectBottom - start,
                        endY = rectBottom - minOf(start + cLen, rectBottom - rectTop)
                    )

                    drawLine(
                        brush = dynamicGradient,
                        start = androidx.compose.ui.geometry.Offset(rectLeft, rectBottom - start),
                        end = androidx.compose.ui.geometry.Offset(rectLeft, rectBottom - minOf(start + cLen, rectBottom - rectTop)),
                        strokeWidth = 2.8.dp.toPx(),
                        cap = androidx.compose.ui.graphics.StrokeCap.Round
                    )
                }
            }

            // Layer 1: Absolute Deep Shadow
            Text(
                text = text,
                style = TextStyle(
                    color = Color.Black.copy(alpha = 0.85f),
                    fontSize = fontSize,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.SansSerif,
                    letterSpacing = 2.sp,
                    shadow = Shadow(
                        color = Color.Black,
                        offset = androidx.compose.ui.geometry.Offset(1.5f, 2.0f),
                        blurRadius = 6f
                    )
                ),
                modifier = Modifier.offset(x = 1.dp, y = 1.dp)
            )

            // Layer 2: Text interior engraved fill
            Text(
                text = text,
                style = TextStyle(
                    brush = if (isLuxuryMode) {
                        // shimmerProg runs -0.5..1.5, so x sweeps from -150 to 450 px, and the 150
                        // px-wide diagonal gradient band slides across the text. The third stop is
                        // white while shimmerProg is within -0.1..1.1 and bright gold for the rest
                        // of the cycle.
                        val x = shimmerProg * 300f
                        Brush.linearGradient(
                            colors = listOf(
                                com.example.iptvplayer.ui.theme.luxuryGoldPrimary,
                                com.example.iptvplayer.ui.theme.platinumSilver,
                                if (shimmerProg in -0.1f..1.1f) Color.White else com.example.iptvplayer.ui.theme.luxuryGoldBright,
                                com.example.iptvplayer.ui.theme.luxuryGoldPrimary
                            ),
                            start = androidx.compose.ui.geometry.Offset(x - 75f, 0f),
                            end = androidx.compose.ui.geometry.Offset(x + 75f, 40f)
                        )
                    } else {
                        // No start or end is given, so the gradient spans the text's whole area
                        // and does not move in the other themes.
                        Brush.linearGradient(
                            colors = listOf(
                                AccentGreen,
                                Color(0xFFFFFFFF), // Pure white metallic highlight middle
                                Color(0xFF00E5FF)  // Sky blue
                            )
                        )
                    },
                    fontSize = fontSize,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.SansSerif,
                    letterSpacing = 2.sp,
                    shadow = Shadow(
                        color = if (isLuxuryMode) com.example.iptvplayer.ui.theme.luxuryGoldPrimary.copy(alpha = 0.35f) else AccentGreen.copy(alpha = 0.35f),
                        offset = androidx.compose.ui.geometry.Offset(0f, 0f),
                        blurRadius = 10f
                    )
                ),
                modifier = Modifier
            )
        }
    }
}

/**
 * A dialog that only collects four text fields. Sending, validation and closing are left to the
 * caller's onSubmit and onDismiss.
 */
@Composable
fun ContactSupportDialog(
    onDismiss: () -> Unit,
    onSubmit: (name: String, email: String, phone: String, message: String) -> Unit
) {
    // All four values live here and are handed to onSubmit exactly as typed, including empty
    // strings.
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }

    // onDismissRequest fires on a back press or an outside tap. The close icon and Cancel call the
    // same onDismiss.
    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .width(460.dp)
                .wrapContentHeight()
                .padding(12.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xF70C0E17), // Translucent dark container frame
            shadowElevation = 24.dp,
            border = BorderStroke(1.5.dp, com.example.iptvplayer.ui.theme.goldGlassBorder)
        ) {
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Dialog header layout
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .background(com.example.iptvplayer.ui.theme.goldGlassBorder, RoundedCornerShape(6.dp))
                                .padding(4.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.Email,
                                contentDescription = null,
                                tint = com.example.iptvplayer.ui.theme.graniteDarkCard,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                        Column {
                            Text(
                                text = "Contact Support",
                                color = Color.White,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = "Send feedback or report system issues",
                                color = com.example.iptvplayer.ui.theme.graniteTextDim,
                                fontSize = 10.sp
                            )
                        }
                    }

                    // The close icon is a clickable box with no focus handling of its own beyond
                    // what clickable provides.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color.Black.copy(alpha = 0.3f))
                            .clickable { onDismiss() },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Close Modal",
                            tint = Color.White,
                            modifier = Modifier.size(14.dp)
                        )
                    }
                }

                HorizontalDivider(color = com.example.iptvplayer.ui.theme.goldGlassBorder, thickness = 1.dp)

                // Support Ticket Input Form Cells
                CustomContactInputField(
                    label = "Full Name",
                    value = name,
                    onValueChange = { name = it },
                    placeholder = "Enter your name"
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Equal weights split the row so the email and phone fields get the same
                    // width, minus the 10.dp gap.
                    Box(modifier = Modifier.weight(1f)) {
                        CustomContactInputField(
                            label = "Email Address",
                            value = email,
                            onValueChange = { email = it },
                            placeholder = "example@email.com"
                        )
                    }

                    Box(modifier = Modifier.weight(1f)) {
                        CustomContactInputField(
                            label = "Phone",
                            value = phone,
                            onValueChange = { phone = it },
                            placeholder = "+1 (555) 000-0000"
                        )
                    }
                }

                // The multiline flag gives the message field 3 to 4 visible lines and lets it
                // wrap.
                CustomContactInputField(
                    label = "Details / Issue Message",
                    value = message,
                    onValueChange = { message = it },
                    placeholder = "Explain your issue or support ticket details...",
                    isMultiline = true
                )

                // Responsive CTA bottom actions layout
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel Button
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(6.dp))
                            .clickable { onDismiss() },
                        color = Color.Transparent,
                        border = BorderStroke(1.dp, com.example.iptvplayer.ui.theme.goldGlassBorder)
                    ) {
                        Box(
                            modifier = Modifier.padding(vertical = 7.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("Cancel", color = com.example.iptvplayer.ui.theme.graniteTextDim, fontSize = 10.sp, fontWeight = FontWeight.Medium)
                        }
                    }

                    // Submit Button
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(6.dp))
                            .clickable {
                                // Submitting does not close the dialog. In the dashboard, onSubmit
                                // clears the flag that keeps the dialog composed.
                                onSubmit(name, email, phone, message)
                            },
                        color = com.example.iptvplayer.ui.theme.goldGlassBorder,
                        border = BorderStroke(1.dp, com.example.iptvplayer.ui.theme.goldGlassBorder)
                    ) {
                        Box(
                            modifier = Modifier.padding(vertical = 7.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("Send Email", color = com.example.iptvplayer.ui.theme.graniteDarkCard, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A labelled text box whose label and border turn bright gold while the inner field has focus.
 */
@Composable
internal fun CustomContactInputField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    isMultiline: Boolean = false
) {
    // The MutableState object is kept as well as its delegated value, so the object itself can be
    // passed to the focus handler. The label and border read the same state through isFocused.
    val isFocusedState = remember { mutableStateOf(false) }
    val isFocused by isFocusedState
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = if (isFocused) com.example.iptvplayer.ui.theme.luxuryGoldBright else com.example.iptvplayer.ui.theme.platinumSilver,
            fontSize = 9.5.sp,
            fontWeight = FontWeight.Bold
        )
        Surface(
            modifier = Modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = com.example.iptvplayer.ui.theme.graniteDarkCard, // Rich graphite background
            border = BorderStroke(
                1.dp,
                if (isFocused) com.example.iptvplayer.ui.theme.luxuryGoldBright else com.example.iptvplayer.ui.theme.platinumSilver.copy(alpha = 0.3f)
            )
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 10.dp,
                        vertical = if (isMultiline) 8.dp else 7.dp
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // The placeholder shares the Box with the field, both aligned TopStart. It shows
                // only while the value is empty and disappears with the first character.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = com.example.iptvplayer.ui.theme.graniteTextDim,
                        fontSize = 10.sp
                    )
                }
                // The single-line field uses 1 line. The multiline field shows at least 3 lines
                // and scrolls after 4.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged(CustomContactFocusHandler(isFocusedState)),
                    textStyle = TextStyle(
                        color = Color.White,
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.Medium
                    ),
                    singleLine = !isMultiline,
                    maxLines = if (isMultiline) 4 else 1,
                    minLines = if (isMultiline) 3 else 1
                )
            }
        }
    }
}

/**
 * A header button that shows an icon, an optional badge and, only while focused, its label
 * beneath.
 */
@Composable
fun TopHeaderNavButton(
    icon: ImageVector,
    label: String,
    badgeCount: String? = "",
    accentColor: Color = Color(0xFF00E5FF), // Default Electric Sky Blue Accent
    onClick: () -> Unit
) {
    // Focus is held per button. Each one tracks only its own focus and turns neon green on its
    // own.
    var isFocused by remember { mutableStateOf(false) }
    // The icon tint and badge color both follow focus, dimmed white and slate otherwise.
    val targetTint = if (isFocused) com.example.iptvplayer.ui.focus.neonFocusGreen else Color.White.copy(alpha = 0.85f)

    // onFocusChanged comes before clickable so it sees that node's focus state.
    Column(
        modifier = Modifier
            .onFocusChanged { state -> isFocused = state.isFocused }
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(if (isFocused) com.example.iptvplayer.ui.focus.neonFocusGreen.copy(alpha = 0.25f) else Color.Transparent)
                .border(
                    BorderStroke(if (isFocused) 2.dp else 0.dp, if (isFocused) com.example.iptvplayer.ui.focus.neonFocusGreen else Color.Transparent),
                    RoundedCornerShape(10.dp)
                )
                .padding(horizontal = 8.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    modifier = Modifier.size(16.dp),
                    tint = targetTint
                )
                // null, empty and all-blank badge strings all hide the badge. This is how the
                // dashboard's "" for zero counts takes effect.
                if (!badgeCount.isNullOrBlank()) {
                    Text(
                        text = badgeCount,
                        color = if (isFocused) com.example.iptvplayer.ui.focus.neonFocusGreen else Color(0xFF94A3B8), // Slate grey badge
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }
        }
        // The label appears only on focus, so a focused button grows taller by one small text
        // line.
        if (isFocused) {
            Text(
                text = label,
                color = com.example.iptvplayer.ui.focus.neonFocusGreen,
                fontSize = 8.5.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 1.dp)
            )
        }
    }
}
