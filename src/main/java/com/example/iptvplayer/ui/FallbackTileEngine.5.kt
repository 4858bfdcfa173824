package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.brushedSilver
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver

/**
 * Tile that shows a bundled drawable, a remote/file image or a generated fallback tile,
 * with focus glow, focus scaling and recent/favorite badges.
 */
@Composable
fun SmartImageTile(
    imageUrl: String,
    title: String,
    category: TileCategory,
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    isFavorite: Boolean = false,
    isRecent: Boolean = false,
    contentScale: androidx.compose.ui.layout.ContentScale? = null,
    contentPadding: PaddingValues? = null,
    focusBorderColor: Color? = null,
    onClick: () -> Unit = {}
) {
    val themeMode = LocalAppThemeMode.current
    // Only DARK_GRANITE_GOLD_SILVER selects the gold/silver palette. Every other theme mode gets
    // the slate and neon-green set.
    val isDarkGranite = (themeMode == AppThemeMode.DARK_GRANITE_GOLD_SILVER)
    var isFocused by remember { mutableStateOf(false) }

    // Metallic accent gradient (built but not applied to the tile)
    val lightThemeSilverPlatinumGradient = if (isDarkGranite) {
        Brush.linearGradient(
            colors = listOf(luxuryGoldBright, platinumSilver, luxuryGoldPrimary, brushedSilver)
        )
    } else {
        Brush.linearGradient(
            colors = listOf(Color(0xFFF1F5F9), Color(0xFF94A3B8), Color(0xFFCBD5E1), Color(0xFF64748B))
        )
    }

    // Gradients for the focused border
    val focusBorderBrush = if (isDarkGranite) {
        Brush.linearGradient(
            colors = listOf(luxuryGoldBright, platinumSilver, luxuryGoldPrimary)
        )
    } else {
        Brush.linearGradient(colors = listOf(Color(0xFF00FF66), Color(0xFF00E5FF), Color(0xFF00FF66)))
    }

    val defaultBorderBrush = if (isDarkGranite) {
        Brush.linearGradient(
            colors = listOf(Color(0x55D4AF37), Color(0x44E5E7EB), Color(0x221F232B), Color(0x55D4AF37))
        )
    } else {
        Brush.linearGradient(
            colors = listOf(Color(0x99F1F5F9), Color(0x9994A3B8), Color(0x99CBD5E1), Color(0x9964748B))
        )
    }

    // The border nearly triples in width on focus, from 1.2.dp to 3.dp, drawn inside the 12.dp
    // rounded clip.
    val tileBorder = if (isFocused) {
        BorderStroke(width = 3.dp, brush = focusBorderBrush)
    } else {
        BorderStroke(width = 1.2.dp, brush = defaultBorderBrush)
    }

    // A caller-supplied backgroundColor wins. Otherwise the colour is derived from the title,
    // category and theme.
    val tileBgColor = backgroundColor ?: getBrandTileBackgroundColor(title, category, isDarkGranite)

    // When this is null the glow Box is not composed at all, so an unfocused tile draws no halo.
    val dynamicGlowBrush = if (isFocused) {
        if (isDarkGranite) {
            Brush.radialGradient(
                colors = listOf(
                    luxuryGoldPrimary.copy(alpha = 0.65f),
                    platinumSilver.copy(alpha = 0.30f),
                    Color.Transparent
                )
            )
        } else {
            Brush.radialGradient(
                colors = listOf(
                    Color(0xFF00FF66).copy(alpha = 0.60f),
                    Color(0xFF00E5FF).copy(alpha = 0.25f),
                    Color.Transparent
                )
            )
        }
    } else {
        null
    }

    // onFocusChanged must stay ahead of clickable. It only observes focus targets placed after it
    // in the chain, and clickable is the focus target here. The graphicsLayer scale is drawn only,
    // so a focused tile grows 8% without changing its measured size or reflowing neighbours.
    val appearanceModifier = modifier
        .onFocusChanged { isFocused = it.isFocused }
        .graphicsLayer {
            this.scaleX = if (isFocused) 1.08f else 1f
            this.scaleY = if (isFocused) 1.08f else 1f
        }
        .clickable { onClick() }

    // Glass reflection overlay gradient
    val glassmorphismOverlayBrush = Brush.linearGradient(
        colors = listOf(
            Color.White.copy(alpha = 0.05f),
            Color.Transparent,
            Color.Transparent
        ),
        start = Offset(0f, 0f),
        end = Offset(100f, 100f)
    )

    val context = LocalContext.current
    
    // Coil ImageLoader with SVG decoder support
    val imageLoader = remember(context) {
        coil.ImageLoader.Builder(context)
            .components {
                add(coil.decode.SvgDecoder.Factory())
            }
            .build()
    }

    // Bundled drawable for the title, if any; otherwise an http/file URL or a movie poster asset
    val localBackupResId = getLocalDrawableResForTile(title)
    // Only values starting with "http" (which includes https) or "file" are loaded as given. Any
    // other non-blank value is dropped, and a movie poster asset is used instead for MOVIES. An
    // empty result sends the tile to the generated FallbackTile.
    val resolvedImageUrl = remember(imageUrl, title, category) {
        if (imageUrl.isNotBlank() && (imageUrl.startsWith("http") || imageUrl.startsWith("file"))) {
            imageUrl
        } else if (category == TileCategory.MOVIES) {
            getMovieAssetPosterUrl(title)
        } else {
            ""
        }
    }

    Box(
        modifier = appearanceModifier,
        contentAlignment = Alignment.Center
    ) {
        // Focus glow behind the tile
        if (dynamicGlowBrush != null) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .layout { measurable, constraints ->
                        // Spread the glow 6.dp past every edge of the tile
                        val spread = 6.dp.roundToPx()
                        // The glow is measured 2 × spread larger than the tile on each axis and
                        // placed at (-spread, -spread), while the layout still reports the tile's
                        // own size. It therefore overflows every edge without pushing siblings. At
                        // a density of 2, 6.dp gives 12 px, so the glow is measured 24 px wider
                        // and taller.
                        val placeable = measurable.measure(constraints.offset(spread * 2, spread * 2))
                        layout(constraints.maxWidth, constraints.maxHeight) {
                            placeable.place(-spread, -spread)
                        }
                    }
                    .background(dynamicGlowBrush, RoundedCornerShape(14.dp))
            )
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(12.dp))
                .background(if (isFocused) Color(0xFF00FF66).copy(alpha = 0.14f) else tileBgColor)
                .border(
                    tileBorder,
                    RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // First: render the bundled drawable when one exists
            if (localBackupResId != null) {
                // A bundled drawable for the title wins over any URL, even a valid one passed in
                // imageUrl.
                val painterCustom = painterResource(id = localBackupResId)

                val finalScale = contentScale ?: ContentScale.Fit
                
                // Matching is by case-insensitive substring, so any title containing one of these
                // fragments gets the tighter 1.5.dp padding. This list is repeated in the URL
                // branch below, and the two must be kept in sync.
                val isCompactLogo = title.contains("fs2", ignoreCase = true) ||
                                    title.contains("fox sports 2", ignoreCase = true) ||
                                    title.contains("fox 2", ignoreCase = true) ||
                                    title.contains("nhl", ignoreCase = true) ||
                                    title.contains("amc", ignoreCase = true) ||
                                    title.contains("fx", ignoreCase = true)

                // MOVIES always get zero padding, even when the title also matches a compact logo.
                val autoPadding = if (category == TileCategory.MOVIES) {
                    PaddingValues(0.dp)
                } else if (isCompactLogo) {
                    PaddingValues(horizontal = 1.5.dp, vertical = 1.5.dp)
                } else {
                    PaddingValues(horizontal = 6.dp, vertical = 5.dp)
                }
                
                // A caller-supplied contentPadding overrides every automatic choice above.
                val finalPadding = contentPadding ?: autoPadding

                Image(
                    painter = painterCustom,
                    contentDescription = title,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(finalPadding),
                    contentScale = finalScale
                )
            } else if (resolvedImageUrl.isNotBlank()) {
                // Second: load the image through the Coil ImageLoader
                val finalScale = contentScale ?: when (category) {
                    // This when is used as a value, so a new TileCategory needs its own branch
                    // here.
                    TileCategory.MOVIES -> ContentScale.Crop
                    TileCategory.APPS, TileCategory.CHANNELS -> ContentScale.Fit
                }

                val isCompactLogo = title.contains("fs2", ignoreCase = true) ||
                                    title.contains("fox sports 2", ignoreCase = true) ||
                                    title.contains("fox 2", ignoreCase = true) ||
                                    title.contains("nhl", ignoreCase = true) ||
                                    title.contains("amc", ignoreCase = true) ||
                                    title.contains("fx", ignoreCase = true)

                val autoPadding = if (category == TileCategory.MOVIES) {
                    PaddingValues(0.dp)
                } else if (isCompactLogo) {
                    PaddingValues(horizontal = 1.5.dp, vertical = 1.5.dp)
                } else {
                    PaddingValues(horizontal = 6.dp, vertical = 5.dp)
                }

                val finalPadding = contentPadding ?: autoPadding

                // Loading and error both show the same FallbackTile as the no-image case. The tile
                // is therefore never blank while Coil fetches or after a failed load.
                SubcomposeAsyncImage(
                    model = resolvedImageUrl,
                    contentDescription = title,
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(finalPadding),
                    loading = {
                        FallbackTile(title, category, Modifier.fillMaxSize(), color = tileBgColor, isFavorite = isFavorite, isFocused = isFocused, onClick = onClick)
                    },
                    error = {
                        FallbackTile(title, category, Modifier.fillMaxSize(), color = tileBgColor, isFavorite = isFavorite, isFocused = isFocused, onClick = onClick)
                    },
                    contentScale = finalScale
                )
            } else {
                // Last resort: generated fallback tile
                FallbackTile(title, category, Modifier.fillMaxSize(), color = tileBgColor, isFavorite = isFavorite, isFocused = isFocused, onClick = onClick)
            }

            // Subtle glass reflection overlay over every tile state
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clip(RoundedCornerShape(12.dp))
                    .background(glassmorphismOverlayBrush)
            )

            // Corner badge tabs on the tile
            if (isRecent && !isFavorite) {
                // Blue recent badge tab
                Surface(
                    modifier = Modifier.align(Alignment.TopStart),
                    shape = RoundedCornerShape(bottomEnd = 6.dp),
                    color = Color(0xFF00E5FF)
                ) {
                    Text(
                        text = "Recent",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color(0xFF040D18),
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Black
                        )
                    )
                }
            }
            // When a tile is both favorite and recent, only this gold tab is shown, because the
            // Recent tab is suppressed whenever isFavorite is true.
            if (isFavorite) {
                // Gold favorite badge tab
                Surface(
                    modifier = Modifier.align(Alignment.TopEnd),
                    shape = RoundedCornerShape(bottomStart = 6.dp),
                    color = Color(0xFFFFD700)
                ) {
                    Icon(
                        imageVector = Icons.Default.Favorite,
                        contentDescription = "Favorite Heart",
                        modifier = Modifier
                            .padding(horizontal = 5.dp, vertical = 3.dp)
                            .size(10.dp),
                        tint = Color(0xFF181818)
                    )
                }
            }
        }
    }
}
