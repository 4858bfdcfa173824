/*
 * Picks what each media tile shows and draws it. SmartImageTile tries three sources in order: a
 * bundled drawable found by a keyword in the title, then an http or file image (or a bundled movie
 * poster path) loaded through Coil, then the generated FallbackTile. Each keyword lookup
 * lowercases the title and returns the first branch whose substring matches, so branch order
 * decides the result for titles that contain several keywords. SmartImageTile keeps one focus flag
 * that drives scale, border, glow and tint. It passes that flag, the favorite flag and its
 * resolved background colour down to FallbackTile, so a generated tile matches the frame drawn
 * around it.
 */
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
import com.example.iptvplayer.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.offset
import coil.compose.SubcomposeAsyncImage
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.brushedSilver
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver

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
    // Only the brand chain below reads this, and it uppercases with the default locale. The movie
    // title text and the lowercase brand checks further down use Locale.US instead.
    val tag = title.uppercase()

    // The first branch whose keyword occurs anywhere in the title wins, and its Triple is split
    // into gradient, label and label colour. For example, a title holding both "ROKU" and "PLUTO"
    // takes the ROKU branch, because that branch is tested first. Movie tiles ignore all three
    // values. Other tiles use bgGradient only when specialBrandColor is null, and use logoText and
    // textColor only in the final else typography branch.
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
        // Only the plus forms match here. A bare "ESPN" title falls to the else branch and shows
        // its own title.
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
                // The gradient runs from the given colour to the same colour at 75% alpha.
                // SmartImageTile always passes a non-null tileBgColor, so from there the slate
                // default is reached only when that colour is exactly Color.Transparent.
                Triple(
                    Brush.linearGradient(listOf(backgroundColor, backgroundColor.copy(alpha = 0.75f))),
                    title,
                    Color.White
                )
            } else {
                 // Default used for direct calls without a colour, or with a transparent one.
                 Triple(
                     Brush.linearGradient(listOf(Color(0xFF0F172A), Color(0xFF1E293B))),
                     title,
                     Color.White
                 )
            }
        }
    }

    // Focus gives a 3dp bright green border. Otherwise the border is 1dp white at 15% alpha, so
    // the tile edge stays faintly visible on dark backgrounds.
    val border = if (isFocusedState) {
        BorderStroke(3.dp, Color(0xFF00FF66))
    } else {
        BorderStroke(1.dp, Color.White.copy(alpha = 0.15f))
    }

    // The caller's modifier comes first and clickable is appended. The whole rounded surface,
    // including any badges, is the click target that runs onClick.
    androidx.compose.material3.Surface(
        modifier = modifier.clickable { onClick() },
        shape = androidx.compose.foundation.shape.RoundedCornerShape(10.dp),
        border = border
    ) {
        // Movie poster mode
        if (category == TileCategory.MOVIES) {
            // The title's hash picks one of six poster gradients, so the same title always gets
            // the same colour. For example, a hashCode of -7 gives abs 7, and 7 % 6 = 1, which
            // selects the blue gradient. Any result outside 0..4 takes the last gradient.
            val hashSeed = kotlin.math.abs(title.hashCode()) % 6
            val posterGradient = when (hashSeed) {
                0 -> Brush.verticalGradient(listOf(Color(0xFF3B0712), Color(0xFF1F0308), Color(0xFF0A0103)))
                1 -> Brush.verticalGradient(listOf(Color(0xFF0D2847), Color(0xFF061426), Color(0xFF02070F)))
                2 -> Brush.verticalGradient(listOf(Color(0xFF332306), Color(0xFF1A1102), Color(0xFF0A0601)))
                3 -> Brush.verticalGradient(listOf(Color(0xFF280B3D), Color(0xFF12041F), Color(0xFF06010B)))
                4 -> Brush.verticalGradient(listOf(Color(0xFF073322), Color(0xFF031A11), Color(0xFF010A06)))
                else -> Brush.verticalGradient(listOf(Color(0xFF331906), Color(0xFF1A0C02), Color(0xFF0A0401)))
            }

            // Box children draw in declaration order: glow, then the scrim, then icon and title,
            // then the badge row. The scrim darkens the lower 60% of the poster behind any title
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

                // Icon and title are centred as one group. The 20dp vertical padding limits how
                // far the title block can grow toward the badge row and the bottom edge.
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
                    
                    // The gap separates the gold icon from the first title line.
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

                // The row sits on top of the centred title and spans the full width. SpaceBetween
                // pushes the 4K badge to the start and the favorite star to the end. Without a
                // favorite, the 4K badge sits alone at the start.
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
                        // The label is a fixed string. It appears on every generated poster
                        // whatever the title or source.
                        Text(
                            "4K",
                            color = Color(0xFF00FFEE),
                            fontSize = 7.sp,
                            fontWeight = FontWeight.Black,
                            modifier = Modifier.padding(horizontal = 3.dp, vertical = 1.dp)
                        )
                    }

                    // The star shows only for favorites and uses the badge row's end slot.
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
            // The icon is drawn only when the category is not APPS (see the else branch below).
            val categoryIcon = if (category == TileCategory.CHANNELS) Icons.Default.Tv else Icons.Default.Apps
            // This matches case-insensitively through Locale.US lowercasing. A match gives a solid
            // colour that replaces bgGradient, and null keeps the gradient. Some entries here have
            // a typography branch below and some do not. Entries without one still get this colour
            // but show the generic icon and title.
            val specialBrandColor = when {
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
            // Either way, exactly one background modifier is chained before the focus tint.
            val brandBackground = if (specialBrandColor != null) {
                // A solid fill for a matched name.
                Modifier.background(specialBrandColor)
            } else {
                // Otherwise the gradient chosen by the first brand chain is used.
                Modifier.background(bgGradient)
            }

            // The brand background is drawn first and the focus tint over it, so focus shows on
            // any background.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(brandBackground)
                    .background(if (isFocusedState) Color(0xFF00FF66).copy(alpha = 0.2f) else Color.Transparent)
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
                    // specialBrandColor. Keeping the two orders aligned makes a title that contains
                    // several names take its background and its typography from the same entry.
                    nameLower.contains("pornhub") -> {
                        // A two-part word mark. The second half sits on its own rounded orange
                        // chip, and the 3dp spacer separates the two pieces.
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
                    // This and the next three branches use a full-size Row only to centre their
                    // word mark both ways.
                    nameLower.contains("xvideos") -> {
                         Row(
                             modifier = Modifier.fillMaxSize(),
                             horizontalArrangement = Arrangement.Center,
                             verticalAlignment = Alignment.CenterVertically
                         ) {
                             // The first letter is larger and red, while the rest stays white and
                             // smaller. The two Texts sit side by side with no gap.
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
                    // From here on, branches centre a single Text with BoxScope's align(Center)
                    // instead of wrapping it in a Row. The visual result is the same centred mark.
                    nameLower.contains("hustler") -> {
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
                        // Every title without a dedicated word mark ends here. This includes
                        // specialBrandColor names that have no branch above, and titles where
                        // specialBrandColor is null.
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
                            // logoText is either a brand label from the first chain (for example
                            // "PLEX" in gold) or the raw title in white. App tiles show it larger
                            // because they have no icon above it. Long names are cut to two lines
                            // with an ellipsis.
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
                    // The favorite corner tab is drawn last, so it stays above the highlight and
                    // the word mark. Its rounded bottom-start corner tucks it into the top-end
                    // corner.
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

// Maps a tile title to a local drawable resource by matching keywords in the lowercased title.
fun getLocalDrawableResForTile(title: String): Int? {
    // Finds a bundled drawable for the title, or returns null when no keyword matches.
    // SmartImageTile treats a non-null result as the highest-priority image source.
    val t = title.lowercase(Locale.US)
    // The first matching branch wins, so keywords that contain other keywords must come earlier.
    return when {
        t.contains("netflix") -> R.drawable.ic_netflix
        t.contains("hulu") -> R.drawable.ic_hulu
        t.contains("disney") -> R.drawable.ic_disney
        t.contains("prime") -> R.drawable.ic_prime_video
        // Any title containing "tv+" also maps here, even when it has no other word in common with
        // this brand.
        t.contains("apple") || t.contains("tv+") -> R.drawable.ic_apple_tv
        t.contains("starz") -> R.drawable.ic_starz
        t.contains("showtime") -> R.drawable.ic_showtime
        t.contains("freevee") -> R.drawable.ic_freevee
        t.contains("sling") -> R.drawable.ic_sling
        t.contains("fubo") -> R.drawable.ic_fubo
        // The TV form is tested before plain "youtube", because the plain check would also catch
        // every TV title.
        t.contains("youtube tv") -> R.drawable.ic_youtube_tv
        t.contains("youtube") -> R.drawable.ic_youtube
        t.contains("directv") -> R.drawable.ic_directv
        t.contains("philo") -> R.drawable.ic_philo
        t.contains("britbox") -> R.drawable.ic_britbox
        t.contains("pluto") -> R.drawable.ic_pluto_tv
        t.contains("tubi") -> R.drawable.ic_tubi
        t.contains("xumo") -> R.drawable.ic_xumo
        t.contains("roku") -> R.drawable.ic_roku
        t.contains("plex") -> R.drawable.ic_plex
        t.contains("redbox") -> R.drawable.ic_redbox
        t.contains("pbs") -> R.drawable.ic_pbs
        // The numbered channel is tested before the generic "espn" branch at the next-but-one
        // line, which would otherwise take it.
        t.contains("espn2") -> R.drawable.ic_espn2
        // Because this branch precedes the "fox " branch, a title like "fox sports 2 hd" gets this
        // drawable rather than the generic one.
        t.contains("fs2") || t.contains("fox sports 2") -> R.drawable.ic_fs2
        // Any title containing "espn" matches here. The other alternatives in this condition are
        // covered by that check.
        t == "espn" || t.contains("espn") || t.contains("espn+") || t.contains("espn plus") || t.contains("espn hd") -> R.drawable.ic_espn
        t.contains("amc") -> R.drawable.ic_amc
        // Matches "fx" alone, "fx" followed by a space, or the hd or "fox fx" forms. For example,
        // "fxx" on its own matches none of them and falls through.
        t == "fx" || t.contains("fx ") || t.contains("fx hd") || t.contains("fox fx") -> R.drawable.ic_fx
        // Any title containing the two characters "e!" matches, wherever they appear.
        t.contains("e!") || t.contains("e! entertainment") || t.contains("e entertainment") || t.contains("everything in entertainment") -> R.drawable.ic_e
        // The three-letter form "btn" is matched as a substring anywhere in the title.
        t.contains("big ten") || t.contains("btn") -> R.drawable.ic_big_ten
        // Checked before the generic "fox " match, which would otherwise catch it
        t.contains("fox news") -> R.drawable.ic_fox_news
        // Matches exactly "fox", or "fox" followed by a space or " hd". A title like "foxtel"
        // passes none of these.
        t == "fox" || t.contains("fox ") || t.contains("fox hd") -> R.drawable.ic_fox
        // The bare "ae" form must be the whole title, so words that merely contain those letters
        // are not caught.
        t.contains("a&e") || t.contains("a & e") || t == "ae" -> R.drawable.ic_ae
        t.contains("history") -> R.drawable.ic_history
        t.contains("discovery") -> R.drawable.ic_discovery
        t.contains("nat geo") || t.contains("national geographic") -> R.drawable.ic_natgeo
        t.contains("food") -> R.drawable.ic_food_network
        t.contains("charge") -> R.drawable.ic_charge
        t.contains("comedy central") -> R.drawable.ic_comedy_central
        t.contains("paramount") -> R.drawable.ic_paramount
        // The single word "cartoon" is enough. The longer alternative adds nothing beyond it.
        t.contains("cartoon network") || t.contains("cartoon") -> R.drawable.ic_cartoon_network
        // Any title containing "nick" matches, including names where those letters are part of a
        // longer word.
        t.contains("nickelodeon") || t.contains("nick") -> R.drawable.ic_nickelodeon
        // The title must be exactly "abc", contain "abc " with a trailing space, or start with
        // "abc_". A bare "abcd" matches none of these.
        t == "abc" || t.contains("abc ") || t.startsWith("abc_") -> R.drawable.ic_abc
        t == "cbs" || t.contains("cbs ") || t.startsWith("cbs_") -> R.drawable.ic_cbs
        // Checked before the generic "nbc " match, which would otherwise catch them
        t.contains("msnbc") -> R.drawable.ic_msnbc
        t.contains("cnbc") -> R.drawable.ic_cnbc
        // Uses the same three-form rule as the two networks above it.
        t == "nbc" || t.contains("nbc ") || t.startsWith("nbc_") -> R.drawable.ic_nbc
        t.contains("cnn") -> R.drawable.ic_cnn
        t.contains("bloomberg") -> R.drawable.ic_bloomberg
        // Any title containing "bbc" maps to the news drawable, whatever the specific channel.
        t.contains("bbc") -> R.drawable.ic_bbc_news
        t.contains("nba") -> R.drawable.ic_nba
        t.contains("nhl") -> R.drawable.ic_nhl
        t.contains("golf") -> R.drawable.ic_golf
        t.contains("go network") -> R.drawable.ic_go_network
        else -> null
    }
}

// Brand colour lookups for tiles and service names.

fun getBrandTileBackgroundColor(title: String, category: TileCategory, isGraniteTheme: Boolean): Color {
    // Lowercasing with Locale.US makes every check below case-insensitive and independent of the
    // device locale.
    val t = title.lowercase(Locale.US)
    // Used when no brand matches; the category does not affect the result.
    val fallback = if (isGraniteTheme) Color(0xDD14161E) else Color(0xDD090E17)

    // The first match wins. "cnbc" and "msnbc" are tested before the plain "nbc" branch, so each
    // keeps its own darker colour instead of the red. A title containing "fox news" hits the white
    // branch at the third check.
    return when {
        t.contains("nba") -> Color.White
        t.contains("fs2") || t.contains("fox sports 2") || t.contains("fs1") || t.contains("fox sports") -> Color.White
        t == "fox" || t.contains("fox ") || t.contains("fox news") || t.contains("fox hd") -> Color.White
        t.contains("youtube") -> Color.White
        // Any title containing "entertainment" becomes white, as does the exact title "e".
        t.contains("e!") || t.contains("e! entertainment") || t.contains("entertainment") || t == "e" -> Color.White

        t.contains("nhl") -> Color.Black
        t.contains("amc") -> Color.Black
        t.contains("freevee") -> Color.Black
        t.contains("starz") -> Color.Black
        t.contains("showtime") -> Color.Black
        t == "fx" || t.contains("fx ") || t.contains("fx hd") || t.contains("fox fx") -> Color.Black
        t.contains("nickelodeon") || t.contains("nick") -> Color.Black
        t.contains("cnbc") -> Color.Black
        // This colour has D9 alpha (about 85%), so whatever is behind the tile shows through
        // slightly.
        t.contains("espn") -> Color(0xD92E1418)
        t.contains("msnbc") -> Color(0xD91F2328)
        t.contains("bbc") -> Color(0xFFBB1919)
        t.contains("nbc") -> Color(0xFFCC1122)
        t.contains("redbox") -> Color(0xFFDB2132)
        t.contains("pbs") -> Color(0xFF2738C4)
        // An opaque blue for this one service.
        t.contains("xumo") -> Color(0xFF007FFF)
        // These brands keep the theme fallback colour.
        t.contains("britbox") || t.contains("roku") || t.contains("a&e") || t.contains("a & e") || t == "ae" ||
            t.contains("food") || t.contains("cbs") || t.contains("tubi") || t.contains("hbo") || t.contains("max") ||
            t.contains("paramount") || t.contains("directv") || t.contains("disney") || t.contains("prime") ||
            t.contains("amazon") || t.contains("apple") || t.contains("tv+") || t.contains("sling") ||
            t.contains("fubo") || t.contains("peacock") || t.contains("hulu") -> fallback
        // Pluto and the three entries after it come after the fallback list. A title that also
        // contains one of the listed names, such as "roku pluto", gets the theme fallback instead.
        t.contains("pluto") -> Color(0xFF141414)
        t.contains("plex") -> Color(0xFF1F1A12)
        // A dark green for golf, reached only when no earlier branch matched.
        t.contains("golf") -> Color(0xFF062E03)
        t.contains("go network") -> Color(0xFF091F38)
        else -> fallback
    }
}

fun getServiceBrandColor(title: String): Color {
    // Lowercased with Locale.US. The first matching keyword decides the accent colour, and cyan is
    // returned when nothing matches.
    val lower = title.lowercase(Locale.US)
    // Order matters here too. "cnn" precedes "fox news", which precedes plain "fox". "msnbc"
    // contains "nbc", so it takes the gold nbc colour because no more specific branch exists.
    return when {
        lower.contains("netflix") -> Color(0xFFE50914)
        lower.contains("hulu") -> Color(0xFF1CE783)
        lower.contains("disney") -> Color(0xFF00E5FF)
        lower.contains("prime") || lower.contains("amazon") -> Color(0xFF00A8E8)
        lower.contains("apple") || lower.contains("tv+") -> Color(0xFFE2E8F0)
        lower.contains("sling") -> Color(0xFF00A8E8)
        lower.contains("fubo") -> Color(0xFFFF4500)
        lower.contains("youtube") -> Color(0xFFFF0000)
        lower.contains("directv") -> Color(0xFF005599)
        lower.contains("philo") -> Color(0xFF00C853)
        lower.contains("britbox") -> Color(0xFFCC0000)
        lower.contains("pluto") -> Color(0xFFFFD700)
        lower.contains("tubi") -> Color(0xFFFF5500)
        lower.contains("xumo") -> Color(0xFF007FFF)
        lower.contains("roku") -> Color(0xFF9333EA)
        lower.contains("plex") -> Color(0xFFE5A000)
        lower.contains("espn") -> Color(0xFFE50914)
        // "max" is a plain substring test, so any name containing those three letters gets the
        // purple.
        lower.contains("hbo") || lower.contains("max") -> Color(0xFF8B5CF6)
        lower.contains("paramount") -> Color(0xFF0066CC)
        lower.contains("peacock") -> Color(0xFF00A3FF)
        lower.contains("cnn") -> Color(0xFFCC0000)
        lower.contains("fox news") -> Color(0xFFCC0000)
        lower.contains("fox") -> Color(0xFF005599)
        // Any occurrence of "abc" matches, with no word-boundary rule like the drawable lookup
        // uses.
        lower.contains("abc") -> Color(0xFF00E5FF)
        lower.contains("nbc") -> Color(0xFFFFB800)
        lower.contains("cbs") -> Color(0xFF005599)
        lower.contains("nba") -> Color(0xFFFF8C00)
        lower.contains("nfl") -> Color(0xFF005599)
        lower.contains("mlb") -> Color(0xFF005599)
        lower.contains("nhl") -> Color(0xFF005599)
        lower.contains("weather") -> Color(0xFF00A3FF)
        lower.contains("food") -> Color(0xFFFF8C00)
        lower.contains("hgtv") -> Color(0xFF008080)
        lower.contains("history") -> Color(0xFF8B5CF6)
        lower.contains("discovery") -> Color(0xFF00A8E8)
        lower.contains("nat geo") || lower.contains("national geographic") -> Color(0xFFFFD700)
        // Only exact lowercase substrings count. A name with an extra space inside the keyword
        // falls through to later branches or the cyan default.
        lower.contains("pornhub") -> Color(0xFFFF9900)
        lower.contains("xvideos") -> Color(0xFFE50914)
        lower.contains("xhamster") -> Color(0xFFFFCC00)
        lower.contains("brazzers") -> Color(0xFFFFCC00)
        lower.contains("onlyfans") -> Color(0xFF00AFF0)
        lower.contains("stripchat") -> Color(0xFFD6285A)
        lower.contains("playboy") -> Color(0xFFE2E8F0)
        else -> Color(0xFF00E5FF)
    }
}

fun getServiceColor(name: String): Color {
    // A direct alias that gives the same colour for the same name.
    return getServiceBrandColor(name)
}

// Maps a service name or a movie title to a bundled logo or poster asset path.
fun getServiceLogoAsset(name: String): String {
    // Returns a relative asset path: adult files under one folder, SVG logos at the root. An empty
    // string means no match. Callers must add any asset prefix themselves, unlike
    // getMovieAssetPosterUrl.
    val n = name.lowercase(Locale.US)
    // The first match wins, so short keywords placed late (for example "lg", "bet", "vix", "nba")
    // catch only names that no earlier, longer keyword caught.
    return when {
        n.contains("pornhub") -> "adult/pornhub.png"
        n.contains("xvideos") -> "adult/xvideos.png"
        n.contains("xhamster") -> "adult/xhamster.png"
        n.contains("youporn") -> "adult/youporn.png"
        n.contains("brazzers") -> "adult/brazzers.png"
        n.contains("onlyfans") || n.contains("fansonly") -> "adult/onlyfans.png"
        n.contains("chaturbate") -> "adult/chaturbate.png"
        n.contains("stripchat") -> "adult/stripchat.png"
        n.contains("cam4") -> "adult/cam4.png"
        n.contains("livejasmin") -> "adult/livejasmin.png"
        n.contains("penthouse") -> "adult/penthouse.png"
        n.contains("playboy") -> "adult/playboy.png"
        n.contains("hustler") -> "adult/hustler.png"
        n.contains("bangbros") -> "adult/bangbros.png"
        n.contains("naughty") -> "adult/naughtyamerica.png"
        // The short form must equal the whole name. Both longer forms are substring checks.
        n.contains("heavy") || n.contains("hentai") || n == "ht" -> "adult/heavyr.png"
        n.contains("dude") || n.contains("porndude") -> "adult/porndude.png"
        n.contains("freeporn") -> "adult/freeporn.png"
        n.contains("barbershop") -> "adult/barbershopporn.png"
        n.contains("tube8") -> "adult/tube8.png"
        n.contains("pluto") -> "pluto_tv.svg"
        n.contains("tubi") -> "tubi.svg"
        n.contains("xumo") -> "xumo_play.svg"
        n.contains("roku") -> "roku_channel.svg"
        n.contains("plex") -> "plex.svg"
        n.contains("freevee") -> "freevee.svg"
        n.contains("crackle") -> "crackle.svg"
        n.contains("redbox") -> "redbox_free.svg"
        n.contains("local now") -> "local_now.svg"
        n.contains("haystack") -> "haystack_news.svg"
        // Within this branch, the word "freestream" picks a separate logo from the general one.
        n.contains("sling") -> if (n.contains("freestream")) "sling_freestream.svg" else "sling_tv.svg"
        // Any "tv" anywhere in a name that contains "youtube" selects the TV logo.
        n.contains("youtube") -> if (n.contains("tv")) "youtube_tv.svg" else "youtube.svg"
        n.contains("netflix") -> "netflix.svg"
        n.contains("disney") -> "disney_plus.svg"
        n.contains("prime") -> "prime_video.svg"
        // A name containing "live" picks the live-TV variant of this logo.
        n.contains("hulu") -> if (n.contains("live")) "hulu_live_tv.svg" else "hulu.svg"
        n.contains("apple") -> "apple_tv_plus.svg"
        // "max" is tested before "hbo", but both return the same file, so the order does not
        // change the result.
        n.contains("max") || n.contains("hbo") -> "max.svg"
        n.contains("paramount") -> "paramount_plus.svg"
        n.contains("peacock") -> "peacock.svg"
        n.contains("espn") -> "espn_plus.svg"
        n.contains("starz") -> "starz.svg"
        n.contains("showtime") -> "showtime.svg"
        n.contains("mgm") -> "mgm_plus.svg"
        n.contains("discovery") -> "discovery_plus.svg"
        n.contains("amc") -> "amc_plus.svg"
        n.contains("fubo") -> "fubo.svg"
        n.contains("directv") -> "directv_stream.svg"
        n.contains("philo") -> "philo.svg"
        n.contains("crunchyroll") -> "crunchyroll.svg"
        n.contains("bet") -> "bet_plus.svg"
        n.contains("shudder") -> "shudder.svg"
        n.contains("britbox") -> "britbox.svg"
        // A name containing "kids" picks the children's variant of this logo.
        n.contains("pbs") -> if (n.contains("kids")) "pbs_kids.svg" else "pbs.svg"
        n.contains("samsung") -> "samsung_tv_plus.svg"
        // Any name containing "lg" that reached this far matches, even when those letters sit
        // inside a longer word.
        n.contains("lg") -> "lg_channels.svg"
        n.contains("vizio") -> "vizio_watchfree.svg"
        n.contains("weather") -> "weather_channel.svg"
        n.contains("filmrise") -> "filmrise.svg"
        n.contains("popcornflix") -> "popcornflix.svg"
        n.contains("stirr") -> "stirr.svg"
        n.contains("vix") -> "vix_premium.svg"
        n.contains("distro") -> "distrotv.svg"
        n.contains("fawesome") -> "fawesome.svg"
        n.contains("newson") -> "newson.svg"
        n.contains("nba") -> "nba_league_pass.svg"
        n.contains("nfl") -> "nfl_plus.svg"
        n.contains("mlb") -> "mlb_tv.svg"
        else -> ""
    }
}

fun getMovieAssetPosterUrl(title: String): String {
    // This lookup lowercases with Locale.ROOT, while the other lookups in this file use Locale.US.
    val n = title.lowercase(Locale.ROOT)
    // The first match wins, so numbered or paired forms must come before their plain forms.
    val fileName = when {
        n.contains("dark knight") -> "dark_knight.jpg"
        // A title with "2" or "ii" anywhere in it, together with "gladiator", takes the sequel
        // poster. Any other gladiator title falls to the next line.
        n.contains("gladiator") && (n.contains("2") || n.contains("ii")) -> "gladiator_2.jpg"
        n.contains("gladiator") -> "gladiator.jpg"
        // Both words must be present. "planet" alone matches nothing here.
        n.contains("planet") && n.contains("apes") -> "planet_of_apes.jpg"
        n.contains("godzilla") -> "godzilla_kong.jpg"
        n.contains("civil war") -> "civil_war.jpg"
        n.contains("furiosa") -> "furiosa.jpg"
        n.contains("deadpool") -> "deadpool_wolverine.jpg"
        // Both words must be present. This branch is checked before the plain "alien" branch,
        // which would otherwise take it.
        n.contains("alien") && n.contains("romulus") -> "alien_romulus.jpg"
        n.contains("alien") -> "alien.jpg"
        n.contains("dune") -> "dune_2.jpg"
        n.contains("oppenheimer") -> "oppenheimer.jpg"
        // The "verse" form is tested before the "way home" form. A title containing both takes the
        // first.
        n.contains("spider") && n.contains("verse") -> "spiderman_spiderverse.jpg"
        n.contains("spider") && n.contains("way home") -> "spiderman_no_way_home.jpg"
        n.contains("batman") -> "the_batman.jpg"
        n.contains("top gun") || n.contains("maverick") -> "top_gun_maverick.jpg"
        n.contains("avatar") -> "avatar_way_of_water.jpg"
        n.contains("interstellar") -> "interstellar.jpg"
        n.contains("inception") -> "inception.jpg"
        n.contains("beetlejuice") -> "beetlejuice_beetlejuice.jpg"
        n.contains("twister") -> "twisters.jpg"
        n.contains("wicked") -> "wicked.jpg"
        n.contains("moana") -> "moana_2.jpg"
        n.contains("inside out") -> "inside_out_2.jpg"
        n.contains("despicable") -> "despicable_me_4.jpg"
        n.contains("kung fu") || n.contains("panda") -> "kung_fu_panda_4.jpg"
        n.contains("mario") -> "super_mario_bros.jpg"
        n.contains("barbie") -> "barbie.jpg"
        n.contains("john wick") -> "john_wick_4.jpg"
        // Either word alone is enough to match this poster.
        n.contains("mission") || n.contains("impossible") -> "mission_impossible_7.jpg"
        n.contains("guardians") -> "guardians_vol_3.jpg"
        n.contains("avengers") || n.contains("endgame") -> "avengers_endgame.jpg"
        n.contains("matrix") -> "the_matrix.jpg"
        n.contains("pulp fiction") -> "pulp_fiction.jpg"
        n.contains("fight club") -> "fight_club.jpg"
        n.contains("shawshank") -> "shawshank.jpg"
        n.contains("forrest") || n.contains("gump") -> "forrest_gump.jpg"
        n.contains("goodfellas") -> "goodfellas.jpg"
        n.contains("godfather") -> "godfather.jpg"
        n.contains("jurassic") -> "jurassic_park.jpg"
        n.contains("titanic") -> "titanic.jpg"
        // Either "star wars" or the word "empire" alone selects this poster.
        n.contains("star wars") || n.contains("empire") -> "star_wars_v.jpg"
        n.contains("blade runner") -> "blade_runner_2049.jpg"
        n.contains("terminator") -> "terminator.jpg"
        n.contains("back to the future") -> "back_to_future.jpg"
        n.contains("prestige") -> "prestige.jpg"
        n.contains("whiplash") -> "whiplash.jpg"
        n.contains("la la land") -> "la_la_land.jpg"
        else -> ""
    }
    return if (fileName.isNotBlank()) "file:///android_asset/posters/$fileName" else ""
}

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
    // The theme mode only switches brushes and the fallback colour between two palettes.
    val themeMode = LocalAppThemeMode.current
    val isDarkGranite = (themeMode == AppThemeMode.DARK_GRANITE_GOLD_SILVER)
    // Starts unfocused. onFocusChanged in appearanceModifier is the only writer, and reading it
    // here recomposes the tile whenever focus moves.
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
        // On granite the focused border uses the gold and silver theme colours. Other themes use a
        // green–cyan–green sweep.
        Brush.linearGradient(
            colors = listOf(luxuryGoldBright, platinumSilver, luxuryGoldPrimary)
        )
    } else {
        Brush.linearGradient(colors = listOf(Color(0xFF00FF66), Color(0xFF00E5FF), Color(0xFF00FF66)))
    }

    // The unfocused borders are partly transparent (alpha 22–99 hex), so they stay subtle on
    // either theme.
    val defaultBorderBrush = if (isDarkGranite) {
        Brush.linearGradient(
            colors = listOf(Color(0x55D4AF37), Color(0x44E5E7EB), Color(0x221F232B), Color(0x55D4AF37))
        )
    } else {
        Brush.linearGradient(
            colors = listOf(Color(0x99F1F5F9), Color(0x9994A3B8), Color(0x99CBD5E1), Color(0x9964748B))
        )
    }

    // Focus thickens the border from 1.2dp to 3dp and swaps in the bright brush.
    val tileBorder = if (isFocused) {
        BorderStroke(width = 3.dp, brush = focusBorderBrush)
    } else {
        BorderStroke(width = 1.2.dp, brush = defaultBorderBrush)
    }

    // An explicit backgroundColor wins. Otherwise the keyword lookup supplies a brand or theme
    // colour. The result is never null, and it is also what FallbackTile receives.
    val tileBgColor = backgroundColor ?: getBrandTileBackgroundColor(title, category, isDarkGranite)

    // A null brush means no glow Box is composed at all while the tile is unfocused.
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

    // onFocusChanged sits before clickable, so it reports the focus of the focus target that
    // clickable adds after it. graphicsLayer scales only the drawing and leaves the measured size
    // unchanged.
    val appearanceModifier = modifier
        .onFocusChanged { isFocused = it.isFocused }
        .graphicsLayer {
            // At 1.08, a 150dp tile draws 162dp wide, spilling 6dp past each side without moving
            // its neighbours.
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

    // The context keys the remembered ImageLoader below.
    val context = LocalContext.current
    
    // Coil ImageLoader with SVG decoder support
    val imageLoader = remember(context) {
        // Each tile instance keeps one loader for as long as the context stays the same.
        // SvgDecoder lets Coil decode the .svg files that logo paths point to.
        coil.ImageLoader.Builder(context)
            .components {
                add(coil.decode.SvgDecoder.Factory())
            }
            .build()
    }

    // Bundled drawable for the title, if any; otherwise an http/file URL or a movie poster asset
    val localBackupResId = getLocalDrawableResForTile(title)
    val resolvedImageUrl = remember(imageUrl, title, category) {
        if (imageUrl.isNotBlank() && (imageUrl.startsWith("http") || imageUrl.startsWith("file"))) {
            imageUrl
        } else if (category == TileCategory.MOVIES) {
            getMovieAssetPosterUrl(title)
        } else {
            ""
        }
    }

    // Both the focus scale and the click handling apply to this outer Box, so the glow and the
    // tile scale together.
    Box(
        modifier = appearanceModifier,
        contentAlignment = Alignment.Center
    ) {
        // Focus glow behind the tile
        if (dynamicGlowBrush != null) {
            // The glow is declared before the tile Box, so it draws beneath it and shows only
            // where it extends past the tile's edges.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .layout { measurable, constraints ->
                        // Spread the glow 6.dp past every edge of the tile
                        val spread = 6.dp.roundToPx()
                        // Widening the constraints by twice the spread gives the glow extra size.
                        // For example, at 2x density the spread is 12px, so a 200×120px tile gives
                        // a 224×144px glow.
                        val placeable = measurable.measure(constraints.offset(spread * 2, spread * 2))
                        // The Box still reports the parent's size, so the larger glow does not
                        // push any layout around.
                        layout(constraints.maxWidth, constraints.maxHeight) {
                            // Shifting by minus the spread centres the enlarged glow, so it
                            // overhangs equally on all four sides.
                            placeable.place(-spread, -spread)
                        }
                    }
                    .background(dynamicGlowBrush, RoundedCornerShape(14.dp))
            )
        }

        // Clipping to 12dp rounds every child, including the images. When focused, the green tint
        // replaces tileBgColor instead of drawing over it.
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
                // A bundled drawable takes priority over any URL, even a valid one.
                val painterCustom = painterResource(id = localBackupResId)

                // Logos default to Fit, so the whole mark stays visible.
                val finalScale = contentScale ?: ContentScale.Fit
                
                // Case-insensitive substring tests. Any title containing "fx" or "nhl" anywhere
                // counts as compact and gets almost no padding.
                val isCompactLogo = title.contains("fs2", ignoreCase = true) ||
                                    title.contains("fox sports 2", ignoreCase = true) ||
                                    title.contains("fox 2", ignoreCase = true) ||
                                    title.contains("nhl", ignoreCase = true) ||
                                    title.contains("amc", ignoreCase = true) ||
                                    title.contains("fx", ignoreCase = true)

                // Movies fill edge to edge. Compact logos get 1.5dp, and everything else gets 6dp
                // horizontal and 5dp vertical padding.
                val autoPadding = if (category == TileCategory.MOVIES) {
                    PaddingValues(0.dp)
                } else if (isCompactLogo) {
                    PaddingValues(horizontal = 1.5.dp, vertical = 1.5.dp)
                } else {
                    PaddingValues(horizontal = 6.dp, vertical = 5.dp)
                }
                
                // A caller-supplied padding replaces the automatic choice completely.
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
                    // This when lists three categories with no else, so it covers every
                    // TileCategory value. Posters are cropped to fill, while logos fit inside.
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

                // During loading and on error, the generated FallbackTile fills the slot with the
                // same colour, favorite and focus state. A failed URL therefore still shows a tile
                // rather than an empty frame.
                SubcomposeAsyncImage(
                    model = resolvedImageUrl,
                    contentDescription = title,
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(finalPadding),
                    loading = {
                        FallbackTile(title, category, Modifier.fillMaxSize(), backgroundColor = tileBgColor, isFavorite = isFavorite, isFocusedState = isFocused, onClick = onClick)
                    },
                    error = {
                        FallbackTile(title, category, Modifier.fillMaxSize(), backgroundColor = tileBgColor, isFavorite = isFavorite, isFocusedState = isFocused, onClick = onClick)
                    },
                    contentScale = finalScale
                )
            } else {
                // Last resort: generated fallback tile
                FallbackTile(title, category, Modifier.fillMaxSize(), backgroundColor = tileBgColor, isFavorite = isFavorite, isFocusedState = isFocused, onClick = onClick)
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
                    // The Recent tab shows only when the item is not a favorite, so the two tabs
                    // never appear together and the favorite heart wins.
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
            // In the loading, error and fallback states, FallbackTile also draws its own star.
            // This heart is drawn afterwards in the same top-end corner.
            if (isFavorite) {
                // Gold favorite badge tab
                Surface(
                    modifier = Modifier.align(Alignment.TopEnd),
                    shape = RoundedCornerShape(bottomStart = 6.dp),
                    color = Color(0xFFFFD700)
                ) {
                    // The dark tint keeps the heart readable on the gold tab.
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
