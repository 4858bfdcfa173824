/*
 * Draws a movie card as layers that fill the parent: a poster or bundled background, a dark bottom
 * gradient, a top row with a favorite badge and a type label, and the title at the bottom left.
 * Content is an extension on ColumnScope, so it can only be called inside a Column, though it lays
 * out its own Box. Later children of the Box draw over earlier ones, so the order of image,
 * gradient, badges and title decides what covers what.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.iptvplayer.R
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.ClientDisplaySanitizer

class MovieCardContent(private val item: ChannelEntity) {
    @Composable
    fun ColumnScope.Content() {
        val movie = item
        Box(modifier = Modifier.fillMaxSize()) {
            // A logo URL that is empty or only whitespace falls back to the bundled drawable
            // instead of going to the image loader.
            if (movie.logoUrl.isNotBlank()) {
                AsyncImage(
                    model = movie.logoUrl,
                    contentDescription = ClientDisplaySanitizer.cleanChannelTitle(movie.name),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // The fallback is decorative, so it has no content description.
                Image(
                    painter = painterResource(id = R.drawable.vod_bg),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // A 55 dp strip fading from clear to near-opaque black lies under the title so the
            // white text stays readable over light posters.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    .align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.95f))))
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(4.dp)
                    .align(Alignment.TopCenter),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                if (movie.isFavorite) {
                    Surface(shape = RoundedCornerShape(4.dp), color = Color.Black.copy(alpha = 0.85f)) {
                        // The 2 dp padding sits inside the 14 dp size, so the heart itself draws
                        // at 10 dp.
                        Icon(Icons.Filled.Favorite, null, modifier = Modifier.size(14.dp).padding(2.dp), tint = Color.Red)
                    }
                } else {
                    // With no badge, this 1 dp spacer fills the left slot so SpaceBetween still
                    // pushes the type label to the right edge.
                    Spacer(modifier = Modifier.width(1.dp))
                }
                Surface(shape = RoundedCornerShape(4.dp), color = Color.Black.copy(alpha = 0.7f)) {
                    // Builds the label object for this movie and invokes it straight away to draw
                    // it.
                    MoviesAndSeriesScreenTypeLabel(movie)()
                }
            }
            // Uses the same cleaned title as the poster's description and is capped at two lines
            // with an ellipsis.
            Text(
                text = ClientDisplaySanitizer.cleanChannelTitle(movie.name),
                modifier = Modifier.align(Alignment.BottomStart).padding(6.dp),
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
