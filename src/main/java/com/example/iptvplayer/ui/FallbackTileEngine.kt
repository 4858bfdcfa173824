package com.example.iptvplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.BorderStroke
import java.util.Locale

// ==========================================
// FALLBACK TILE
// Draws a tile without artwork: a brand-styled background with the title,
// plus focus and favorite overlays. Movies get a poster-style layout.
// ==========================================
@Composable
fun FallbackTile(
    title: String,
    category: TileCategory,
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    isFavorite: Boolean = false,
    isFocusedState: Boolean = false,
    onClick: () -> Unit = {}
) {
    // Every brand check below is a substring test on this upper-cased title, so any title
    // containing a listed word matches, not only exact names.
    val tag = title.uppercase()

    // Branches are tried in order and the first match wins. A title containing both "PRIME" and
    // "APPLE" gets the PRIME style, so reordering changes the result for such titles.
    val (bgGradient, logoText, textColor) = when {
        tag.contains("XUMO") -> Triple(
            Brush.horizontalGradient(listOf(Color(0xFF581C87), Color(0xFF9333EA))),
            "XUMO PLAY",
            Color.White
        )
        tag.contains("ROKU") -> Triple(
            Brush.horizontalGradient(listOf(Color(0xFF4C1D95), Color(0xFF6D28D9))),
            "ROKU",
            Color.White
        )
        tag.contains("PLEX") -> Triple(
            Brush.horizontalGradient(listOf(Color(0xFF78350F), Color(0xFFD97706))),
            "PLEX",
            Color(0xFFFFB800)
        )
        tag.contains("PRIME") -> Triple(
            Brush.horizontalGradient(listOf(Color(0xFF0F172A), Color(0xFF0284C7))),
            "prime video",
            Color(0xFF00E5FF)
        )
        tag.contains("APPLE") -> Triple(
            Brush.horizontalGradient(listOf(Color(0xFF18181B), Color(0xFF27272A))),
            "tv+",
            Color.White
        )
        tag.contains("PLUTO") -> Triple(
            Brush.horizontalGradient(listOf(Color(0xFF09090B), Color(0xFFEAB308))),
            "pluto tv",
            Color.Yellow
        )
        tag.contains("REDBOX") -> Triple(
            Brush.linearGradient(listOf(Color(0xFFDC2626), Color(0xFF991B1B))),
            "redbox",
            Color.White
        )
        tag.contains("PBS") -> Triple(
            Brush.linearGradient(listOf(Color(0xFF0284C7), Color(0xFF0369A1))),
            "PBS",
            Color.White
        )
        // Both spellings map to the same style. A title with plain "ESPN" and neither suffix falls
        // through to the default.
        tag.contains("ESPN+") || tag.contains("ESPN PLUS") -> Triple(
            Brush.linearGradient(listOf(Color(0xFF0F172A), Color(0xFFB91C1C))),
            "ESPN+",
            Color(0xFFFFD700)
        )
        tag.contains("PEACOCK") -> Triple(
            Brush.horizontalGradient(listOf(Color(0xFF042F2E), Color(0xFF0D9488))),
            "peacock",
            Color.White
        )
        else -> {
            // Use the supplied background color when it is set and visible, else a default slate gradient
            if (backgroundColor != null && backgroundColor != Color.Transparent) {
                // The supplied color fades to 75% alpha at the far end of the gradient. The title
                // is shown with its own casing, not the upper-cased tag.
                Triple(
                    Brush.linearGradient(listOf(backgroundColor, backgroundColor.copy(alpha = 0.75f))),
                    title,
                    Color.White
                )
            } else {
                 Triple(
                     Brush.linearGradient(listOf(Color(0xFF0F172A), Color(0xFF1E293B))),
                     title,
                     Color.White
                 )
            }
        }
    }

    // The focused border is 3dp instead of 1dp, so the outline thickens on focus while the tile's
    // outer size stays the same.
    val border = if (isFocusedState) {
        BorderStroke(3.dp, Color(0xFF00FF66))
    } else {
        BorderStroke(1.dp, Color.White.copy(alpha = 0.15f))
    }

    // clickable is added after the caller's modifiers, so the click area is whatever is left
    // inside any padding the caller applied.
    androidx.compose.material3.Surface(
        modifier = modifier.clickable { onClick() },
        shape = androidx.compose.foundation.shape.RoundedCornerShape(10.dp),
        border = border
    ) {
        // Movie poster mode
        if (category == TileCategory.MOVIES) {
            // This picks one of six poster gradients from the title. String.hashCode depends only
            // on the characters, so a title always gets the same gradient. For "a", hashCode is
            // 97, and 97 % 6 = 1 selects branch 1. abs(Int.MIN_VALUE) stays negative, which gives
            // -2 here, and that value lands in the else branch.
            val hashSeed = kotlin.math.abs(title.hashCode()) % 6
            val posterGradient = when (hashSeed) {
                0 -> Brush.verticalGradient(listOf(Color(0xFF3B0712), Color(0xFF1F0308), Color(0xFF0A0103)))
                1 -> Brush.verticalGradient(listOf(Color(0xFF0D2847), Color(0xFF061426), Color(0xFF02070F)))
                2 -> Brush.verticalGradient(listOf(Color(0xFF332306), Color(0xFF1A1102), Color(0xFF0A0601)))
                3 -> Brush.verticalGradient(listOf(Color(0xFF280B3D), Color(0xFF12041F), Color(0xFF06010B)))
                4 -> Brush.verticalGradient(listOf(Color(0xFF073322), Color(0xFF031A11), Color(0xFF010A06)))
                else -> Brush.verticalGradient(listOf(Color(0xFF331906), Color(0xFF1A0C02), Color(0xFF0A0401)))
            }

            // Box children draw in declaration order: glow, then icon and title, then the scrim,
            // then the badge row. The scrim covers the lower 60% of the tile, including any title
            // text that reaches there, and the badges stay on top.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(Modifier.background(posterGradient)),
                contentAlignment = Alignment.TopStart
            ) {
                // Soft radial glow
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .then(
                            Modifier.background(
                                Brush.radialGradient(
                                    listOf(Color.White.copy(alpha = 0.08f), Color.Transparent),
                                    radius = 250f
                                )
                            )
                        )
                )

                // The 20dp vertical padding keeps the centred icon and title clear of the badge
                // row pinned to the top.
                androidx.compose.foundation.layout.Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 6.dp, vertical = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // Central movie icon
                    Icon(
                        imageVector = Icons.Default.Movie,
                        contentDescription = "Movie Poster",
                        modifier = Modifier.size(32.dp),
                        tint = Color(0xFFFFD700)
                    )
                    
                    Spacer(modifier = Modifier.height(6.dp))

                    // Movie title in bold text
                    Text(
                        text = title.uppercase(Locale.US),
                        color = Color.White,
                        fontSize = 9.5.sp,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center,
                        lineHeight = 11.5.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                }

                // Dark scrim over the lower part of the poster
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.6f)
                        .align(Alignment.BottomCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(Color.Transparent, Color(0xEC020617), Color.Black)
                            )
                        )
                )

                // SpaceBetween puts the quality badge at the start and the favorite star at the
                // end. Without a favorite, only the badge shows, at the start.
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(5.dp)
                        .align(Alignment.TopCenter),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Quality badge
                    androidx.compose.material3.Surface(
                        shape = androidx.compose.foundation.shape.RoundedCornerShape(3.dp),
                        color = Color.Black.copy(alpha = 0.85f),
                        border = BorderStroke(0.5.dp, Color(0xFF00FF66))
                    ) {
                        // The label is fixed and does not depend on any parameter of this tile.
                        Text(
                            "4K",
                            color = Color(0xFF00FFEE),
                            fontSize = 7.sp,
                            fontWeight = FontWeight.Black,
                            modifier = Modifier.padding(horizontal = 3.dp, vertical = 1.dp)
                        )
                    }

                    if (isFavorite) {
                        androidx.compose.material3.Surface(
                            shape = androidx.compose.foundation.shape.RoundedCornerShape(3.dp),
                            color = Color(0xFFFFD700)
                        ) {
                            Text(
                                "★",
                                color = Color.Black,
                                fontSize = 10.sp,
                                modifier = Modifier.padding(horizontal = 3.dp, vertical = 1.dp)
                            )
                        }
                    }
                }
            }
        } else {
            // regular standard brand bg
            val nameLower = title.lowercase(Locale.US)
            // MOVIES never reach this branch. CHANNELS get the Tv icon and every other category
            // gets Apps, but the icon is only drawn when the category is not APPS.
            val categoryIcon = if (category == TileCategory.CHANNELS) Icons.Default.Tv else Icons.Default.Apps
            // A match here gives a solid color that replaces bgGradient entirely. Names listed
            // here but with no branch in the typography block below still get this color, with the
            // generic icon-and-title layout on top of it.
            val specialMockBrand = when {
               nameLower.contains("pornhub") -> Color(0xFF000000)
               nameLower.contains("xvideos") -> Color(0xFF0D0D0D)
               nameLower.contains("brazzers") -> Color(0xFF111111)
               nameLower.contains("onlyfans") -> Color(0xFF00AFF0)
               nameLower.contains("playboy") -> Color(0xFF000000)
               nameLower.contains("hustler") -> Color(0xFFD50000)
               nameLower.contains("reality kings") -> Color(0xFF0D1B2A)
               nameLower.contains("naughty america") -> Color(0xFF1B0000)
               nameLower.contains("bangbros") -> Color(0xFF2B0008)
               nameLower.contains("evil angel") -> Color(0xFF120306)
               nameLower.contains("blacked") -> Color(0xFF000000)
               nameLower.contains("vixen") -> Color(0xFF20030A)
               nameLower.contains("tushy") -> Color(0xFFFFFFFF)
               nameLower.contains("stripchat") -> Color(0xFF180308)
               nameLower.contains("chaturbate") -> Color(0xFF0F0F0F)
               nameLower.contains("digital playground") -> Color(0xFF190628)
               nameLower.contains("adult time") -> Color(0xFF18040C)
               else -> null
            }
            // Either way, exactly one background modifier is chained after the focus tint.
            val brandBackground = if (specialMockBrand != null) {
                Modifier.background(specialMockBrand)
            } else {
                Modifier.background(bgGradient)
            }

            // The focus tint is drawn first and the brand background over it, so the tint shows
            // only through translucent parts of that background.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(if (isFocusedState) Color(0xFF00FF66).copy(alpha = 0.2f) else Color.Transparent)
                    .then(brandBackground)
            ) {
                // Glossy highlight over the top part
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.45f)
                        .align(Alignment.TopCenter)
                        .then(
                            Modifier.background(
                                Brush.verticalGradient(
                                    listOf(Color.White.copy(alpha = 0.15f), Color.Transparent)
                                )
                            )
                        )
                )

                // Brand typography, or the icon and title for everything else
                when {
                    // This block tests the same lowercase name in the same order as
                    // specialMockBrand. Keeping the two orders aligned makes a title that contains
                    // several names take its background and its typography from the same entry.
                    nameLower.contains("pornhub") -> {
                        Row(
                             modifier = Modifier
                                 .fillMaxSize()
                                 .padding(horizontal = 4.dp),
                             horizontalArrangement = Arrangement.Center,
                             verticalAlignment = Alignment.CenterVertically
                        ) {
                             Text(
                                text = "Porn",
                                color = Color.White,
                                fontSize = 13.5.sp,
                                fontWeight = FontWeight.Black
                             )
                             Spacer(modifier = Modifier.width(3.dp))
                             Surface(
                                modifier = Modifier.padding(vertical = 2.dp),
                                shape = RoundedCornerShape(4.dp),
                                color = Color(0xFFFF9900)
                             ) {
                                 Text(
                                    text = "hub",
                                    color = Color.Black,
                                    fontSize = 13.5.sp,
                                    fontWeight = FontWeight.Black,
                                    modifier = Modifier.padding(horizontal = 3.dp)
                                 )
                             }
                        }
                    }
                    nameLower.contains("xvideos") -> {
                         Row(
                             modifier = Modifier.fillMaxSize(),
                             horizontalArrangement = Arrangement.Center,
                             verticalAlignment = Alignment.CenterVertically
                         ) {
                             Text(
                                text = "X",
                                color = Color(0xFFFF0033),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Black
                             )
                             Text(
                                text = "VIDEOS",
                                color = Color.White,
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 0.8.sp
                             )
                         }
                    }
                    nameLower.contains("brazzers") -> {
                         Row(
                             modifier = Modifier.fillMaxSize(),
                             horizontalArrangement = Arrangement.Center,
                             verticalAlignment = Alignment.CenterVertically
                         ) {
                             Text(
                                text = "BRAZZERS",
                                color = Color(0xFFFFCC00),
                                fontSize = 13.5.sp,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 1.sp
                             )
                         }
                    }
                    nameLower.contains("onlyfans") -> {
                         Row(
                             modifier = Modifier.fillMaxSize(),
                             horizontalArrangement = Arrangement.Center,
                             verticalAlignment = Alignment.CenterVertically
                         ) {
                             Text(
                                text = "OnlyFans",
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 0.5.sp
                             )
                         }
                    }
                    nameLower.contains("playboy") -> {
                         Row(
                             modifier = Modifier.fillMaxSize(),
                             horizontalArrangement = Arrangement.Center,
                             verticalAlignment = Alignment.CenterVertically
                         ) {
                             Text(
                                text = "PLAYBOY",
                                color = Color.White,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 2.sp
                             )
                         }
                    }
                    nameLower.contains("hustler") -> {
                        // A bare Text inside the Box needs align(Center) from BoxScope. The Row
                        // branches above instead fill the tile and centre their content.
                        Text(
                            text = "HUSTLER",
                            modifier = Modifier.align(Alignment.Center),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontStyle = FontStyle.Italic,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 1.sp
                        )
                    }
                    nameLower.contains("blacked") -> {
                        Text(
                            text = "BLACKED",
                            modifier = Modifier.align(Alignment.Center),
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 2.sp
                        )
                    }
                    nameLower.contains("vixen") -> {
                        Text(
                            text = "VIXEN",
                            modifier = Modifier.align(Alignment.Center),
                            color = Color(0xFFFFB6C1),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 3.sp
                        )
                    }
                    nameLower.contains("tushy") -> {
                        Text(
                            text = "tushy",
                            modifier = Modifier.align(Alignment.Center),
                            color = Color(0xFFE91E63),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 1.5.sp
                        )
                    }
                    else -> {
                        // This is the generic layout. It uses logoText and textColor from the
                        // upper-case brand match at the top, so those brands still get their own
                        // wording and color here.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(6.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // App tiles show only the name; others get a small category icon
                            if (category != TileCategory.APPS) {
                                Icon(
                                    imageVector = categoryIcon,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = Color.White.copy(alpha = 0.4f)
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                            }
                            // APPS tiles use a larger font (13.5sp against 11.5sp) because they
                            // show no icon above the name.
                            Text(
                                text = logoText,
                                color = textColor,
                                fontSize = if (category == TileCategory.APPS) 13.5.sp else 11.5.sp,
                                fontWeight = FontWeight.Black,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        }
                    }
                }

                // Favorite badge overlay
                if (isFavorite) {
                    // Only the bottom-start corner is rounded. The badge sits flush in the top-end
                    // corner, where the outer Surface shape clips it.
                    androidx.compose.material3.Surface(
                        shape = androidx.compose.foundation.shape.RoundedCornerShape(bottomStart = 4.dp),
                        color = Color(0xFFFFD700),
                        modifier = Modifier.align(Alignment.TopEnd)
                    ) {
                        Text("★", color = Color.Black, fontSize = 8.sp, modifier = Modifier.padding(horizontal = 3.dp, vertical = 1.dp))
                    }
                }
            }
        }
    }
}
