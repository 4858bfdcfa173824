package com.example.iptvplayer.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.iptvplayer.R
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.ClientDisplaySanitizer
import com.example.iptvplayer.ui.neural.NeuralBrainBackground
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.graniteBlackVoid
import com.example.iptvplayer.ui.theme.platinumSilver

/**
 * One movie: its poster, title and what its row holds (group, genre, type), with Play, Favorite and
 * Back. The system back key goes back too, and the D-pad starts on Play.
 */
@Composable
fun MovieDetailsScreen(
    item: ChannelEntity,
    onBack: () -> Unit,
    onPlay: (ChannelEntity) -> Unit,
    onFavoriteToggled: (ChannelEntity) -> Unit
) {
    BackHandler(onBack = onBack)
    // The item is the row as it was picked, so the star is flipped here as well as in Room; the
    // toggler is handed the row with the flag as shown, which it inverts.
    var isFavorite by remember(item) { mutableStateOf(item.isFavorite) }
    val playFocusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { FocusRequestEffect(playFocusRequester)() }

    val themeMode = LocalAppThemeMode.current
    val colors = LocalSyncStreamColors.current
    val title = ClientDisplaySanitizer.cleanChannelTitle(item.name)

    Box(modifier = Modifier.fillMaxSize().background(graniteBlackVoid)) {
        if (themeMode == AppThemeMode.DARK_GRANITE_GOLD_SILVER) {
            NeuralBrainBackground(Modifier.fillMaxSize(), false, themeMode)
        }
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            Box(modifier = Modifier.width(200.dp).aspectRatio(0.68f).clip(RoundedCornerShape(10.dp))) {
                if (item.logoUrl.isNotBlank()) {
                    AsyncImage(model = item.logoUrl, contentDescription = title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    Image(painter = painterResource(R.drawable.vod_bg), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                BackButton(onClick = onBack)
                Text(text = title, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black)
                Text(
                    text = listOf(item.groupTitle, item.genreCategory).filter { it.isNotBlank() }.distinct().joinToString(" · "),
                    color = platinumSilver,
                    fontSize = 13.sp
                )
                MoviesAndSeriesScreenTypeLabel(item)()
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(
                        onClick = { onPlay(item) },
                        modifier = Modifier.focusRequester(playFocusRequester),
                        colors = ButtonDefaults.buttonColors(containerColor = colors.actionButton)
                    ) {
                        Icon(Icons.Filled.PlayArrow, contentDescription = null)
                        Text(text = "PLAY", fontWeight = FontWeight.Bold)
                    }
                    Button(
                        onClick = {
                            onFavoriteToggled(item.copy(isFavorite = isFavorite))
                            isFavorite = !isFavorite
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = colors.surfaceGlass)
                    ) {
                        Icon(if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, contentDescription = null, tint = colors.favoriteGold)
                        Text(text = if (isFavorite) "FAVORITE" else "ADD TO FAVORITES", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
