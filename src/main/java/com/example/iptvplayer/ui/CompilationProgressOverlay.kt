/*
 * Shows a full-screen progress board while a playlist is parsed and written through the channel
 * DAO, and calls back once the run ends. A keyed effect collects the parser's status flow on the
 * IO dispatcher. It switches to the main dispatcher to write two state values, progress and status
 * text, which the board below reads on recomposition. Whether the flow finishes, fails or the
 * collector throws, the effect waits briefly and then invokes the latest completion callback. The
 * theme mode decides between an animated background and a tinted image, and picks the accent
 * colors.
 */
package com.example.iptvplayer.ui

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.R
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.network.RealStreamParser
import com.example.iptvplayer.ui.neural.NeuralBrainBackground
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.goldGlassBorder
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext

/**
 * Each distinct playlistUrl starts one ingestion run. Recomposing with the same URL does not
 * restart it.
 */
@Composable
fun CompilationProgressOverlay(
    playlistUrl: String,
    channelDao: ChannelDao,
    onCompilationComplete: () -> Unit
) {
    // Fraction fed to both the linear meter and the percentage label. It stays 0 until the first
    // status arrives and is reset to 0 when the flow fails.
    var progressAmount by remember { mutableStateOf(0f) }
    // Shown until the first emitted status replaces it. On failure the last received text stays on
    // screen, since only progress is reset.
    var statusText by remember { mutableStateOf("Initializing Media Hub Pipelines... 0%") }
    // The application context, not the composition's local one, is what gets handed to the parser.
    val context = LocalContext.current.applicationContext
    // remember keeps one parser across recompositions, so a recomposition during a run does not
    // create a second instance.
    val parser = remember { RealStreamParser() }

    // Track the latest completion callback without restarting the effect
    val updatedOnComplete by rememberUpdatedState(onCompilationComplete)

    val themeMode = LocalAppThemeMode.current
    // Only the granite theme counts as dark here. Every other mode takes the branch with the
    // loader image and the literal accent colors.
    val isDark = themeMode == AppThemeMode.DARK_GRANITE_GOLD_SILVER
    val streamColors = LocalSyncStreamColors.current

    // Keyed on the URL, so a new URL cancels the running collection and starts a fresh one. A new
    // callback alone does not restart it.
    LaunchedEffect(playlistUrl) {
        withContext(Dispatchers.IO) {
            Log.d("STREAM_INGEST", "Starting playlist sync & metadata pre-fetch for URL: $playlistUrl")
            try {
                // The upstream catch only sees exceptions from the parser's flow. An exception
                // thrown inside the collect block bypasses it and lands in the outer try/catch
                // instead.
                parser.parseAndCompilePlaylist(playlistUrl, channelDao, context)
                    .catch { throwable ->
                        Log.e("STREAM_INGEST", "Ingestion Exception for URL: $playlistUrl", throwable)
                        // State writes happen on the main dispatcher, matching the collect path.
                        withContext(Dispatchers.Main) {
                            progressAmount = 0f
                            // Progress drops back to 0 so a failed run does not leave a partly
                            // filled bar. The flow then ends, and completion is signalled once below.
                        }
                    }
                    .collect { status ->
                        withContext(Dispatchers.Main) {
                            // Each emission overwrites both values. For example, a status with
                            // progress 0.42 fills the meter to 42% and makes the label read "42%
                            // Complete".
                            progressAmount = status.progress
                            statusText = status.statusText
                        }
                        Log.d("STREAM_INGEST", "Ingestion Status: ${status.statusText}")
                    }
            } catch (e: Exception) {
                // Swallowed after logging so the delay and completion call below still run and the
                // caller is told the run ended.
                Log.e("STREAM_INGEST", "Unhandled playlist compilation error", e)
            }

            // Signal completion after success or failure
            kotlinx.coroutines.delay(200)
            // Invokes whichever callback was passed most recently, through the updated-state
            // holder, even if the caller recomposed with a new lambda during the run.
            withContext(Dispatchers.Main) {
                updatedOnComplete()
            }
        }
    }

    // Children draw in order, so the background branch paints first and the board Surface ends on
    // top, centered by contentAlignment.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Neural brain background in the granite theme, loader image otherwise
        if (isDark) {
            NeuralBrainBackground(
                modifier = Modifier.fillMaxSize(),
                isScreensaver = false,
                themeMode = themeMode
            )
        } else {
            // Cropped to fill the screen at any aspect ratio; the translucent black box after it
            // darkens the image so the board text stays readable.
            Image(
                painter = painterResource(id = R.drawable.loader_bg),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Focus overlay tint to ensure text visibility
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.45f))
            )
        }

        // Center glass-themed progress board
        Surface(
            modifier = Modifier
                .widthIn(min = 340.dp, max = 560.dp)
                .padding(24.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xF70C0E17),
            border = BorderStroke(1.5.dp, if (isDark) goldGlassBorder else Color(0xFF00FF66).copy(alpha = 0.4f)),
            shadowElevation = 24.dp
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 32.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Indicator colored per theme
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = if (isDark) luxuryGoldBright else Color(0xFF00FF66),
                    strokeWidth = 4.dp
                )

                Spacer(modifier = Modifier.height(20.dp))

                // Pipeline status text
                Text(
                    text = "Compiling SyncStream Media Engine...",
                    color = if (isDark) luxuryGoldBright else Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(10.dp))

                // Current streaming compilation status details
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = Color.Black.copy(alpha = 0.6f),
                    border = BorderStroke(0.8.dp, if (isDark) platinumSilver.copy(alpha = 0.25f) else Color.White.copy(alpha = 0.15f))
                ) {
                    // Reads statusText, so this text recomposes on each emitted status while the
                    // surrounding layout stays fixed.
                    Text(
                        text = statusText,
                        color = platinumSilver,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))

                // Progress meter
                LinearProgressIndicator(
                    progress = { progressAmount },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(7.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    color = if (isDark) luxuryGoldPrimary else Color(0xFF00FF66),
                    trackColor = Color(0xFF161B26)
                )

                // The percentage label below truncates rather than rounds. A progress of 0.999
                // gives (99.9).toInt() = 99, so the label shows 100 only once progress reaches
                // 1.0.
                Spacer(modifier = Modifier.height(12.dp))

                // Progress scalar percentage display
                Text(
                    text = "${(progressAmount * 100).toInt()}% Complete",
                    color = if (isDark) luxuryGoldBright else Color(0xFF00FF66),
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}
