/*
 * Shows the details page of one series: a backdrop image, the title and counts, selectable season
 * chips and the episode rows of the chosen season. Seasons come from two sources. A background
 * fetch through XtreamSeriesFetcher wins whenever it returns anything. Until then the seasons are
 * built locally, either from matching VOD entries in allChannels or from a generated five-season
 * layout. The selected season index is the only state the user changes, and choosing a chip
 * recomputes which episodes the list shows.
 */
package com.example.iptvplayer.ui

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.iptvplayer.R
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.ClientDisplaySanitizer
import com.example.iptvplayer.network.XtreamSeriesFetcher
import com.example.iptvplayer.ui.focus.neonFocusGreen
import com.example.iptvplayer.ui.neural.NeuralBrainBackground
import com.example.iptvplayer.ui.theme.AppThemeMode
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.graniteBlackVoid
import com.example.iptvplayer.ui.theme.platinumSilver
import java.util.Locale

/**
 * Back presses return to the series grid. Tapping an episode hands that episode's own
 * ChannelEntity, with its resolved stream URL, to onPlayEpisode.
 */
@Composable
fun SeriesDetailsScreen(
    seriesEntity: ChannelEntity,
    allChannels: List<ChannelEntity> = emptyList(),
    onBackToSeriesGrid: () -> Unit,
    onPlayEpisode: (ChannelEntity) -> Unit
) {
    val context = LocalContext.current
    // The preferences are read on every recomposition; a missing username or password becomes an
    // empty string, so any URL built from them still has its path segments.
    val prefs = context.getSharedPreferences("sync_stream_prefs", Context.MODE_PRIVATE)
    val username = prefs.getString("saved_username", "") ?: ""
    val password = prefs.getString("saved_password", "") ?: ""

    // Registered during composition, so while this screen is shown the system back gesture goes to
    // onBackToSeriesGrid instead of any outer handler.
    BackHandler(onBack = onBackToSeriesGrid)

    // Keyed on seriesEntity, so the raw title is taken again only when a different series is
    // shown.
    val rawSeriesTitle = remember(seriesEntity) { seriesEntity.name }
    
    // Support dynamic API loading
    val apiSeasons = remember(seriesEntity) { mutableStateOf<List<SeasonModel>>(emptyList()) }
    // Keyed on the stream URL and channel id, so the fetch restarts only when those change. An
    // empty result leaves any earlier API seasons in place.
    LaunchedEffect(seriesEntity.streamUrl, seriesEntity.channelId) {
        val fetched = XtreamSeriesFetcher.fetchSeriesDetails(context, seriesEntity, username, password)
        if (fetched.isNotEmpty()) {
            apiSeasons.value = fetched
        }
    }

    // Build seasons from the VOD entries matching the series title, or generate placeholder seasons
    val realSeasons = remember(seriesEntity, allChannels, username, password) {
        // The normalized title is uppercased with Locale.ROOT so that the later contains checks
        // compare case-insensitively in the same way on every device locale.
        val sTitle = seriesEntity.name
            .replace(Regex(""), "")
            .replace(Regex(""), "")
            .replace(Regex(""), "")
            .trim()
            .uppercase(Locale.ROOT)
        // First word longer than two characters, or the whole title
        val keyword = sTitle.split(" ").firstOrNull { it.length > 2 } ?: sTitle
        
        // A VOD entry matches when its uppercased name contains the whole normalized title or the
        // keyword, or when its group title contains the whole title.
        val vodPlaylistMatches = allChannels.filter {
            it.isVod && (
                it.name.uppercase(Locale.ROOT).contains(sTitle) ||
                    (keyword.isNotBlank() && it.name.uppercase(Locale.ROOT).contains(keyword)) ||
                    it.groupTitle.uppercase(Locale.ROOT).contains(sTitle)
                )
        }
        
        // A single match is not enough to build seasons from, so the generated layout is used
        // unless at least two VOD entries matched.
        if (vodPlaylistMatches.size > 1) {
            // Entries are grouped by the season number the pattern captures; with no match or a
            // non-numeric capture the entry falls into season 1.
            val bySeason = vodPlaylistMatches.groupBy { entity ->
                val sMatch = Regex("").find(entity.name)
                // For example, an entry whose capture is "3" goes to season 3, while a capture of
                // "x" or no match at all gives season 1.
                sMatch?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 1
            }
            bySeason.map { (sn, vods) ->
                val episodes = vods.mapIndexed { index, vod ->
                    val dynamicUrl = when {
                        // A value that is already an absolute http or https URL is played as it
                        // is.
                        vod.streamUrl.startsWith("http://") || vod.streamUrl.startsWith("https://") -> vod.streamUrl.trimEnd(*charArrayOf())
                        vod.streamUrl.isNotBlank() -> {
                            // A relative value becomes a path under the series URL with the saved
                            // credentials. ".mkv" is appended only when the path has no dot, so
                            // "123" ends in "123.mkv" and "123.mp4" is left unchanged.
                            val path = vod.streamUrl.trimStart(*charArrayOf())
                            "http://iptv.example/series/$username/$password/$path" + (if (path.contains(".")) "" else ".mkv")
                        }
                        else -> {
                            val sampleUrls = listOf(
                                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ElephantsDream.mp4",
                                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/TearsOfSteel.mp4",
                                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/Sintel.mp4",
                                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/WeAreGoingOnBullrun.mp4"
                            )
                            // The sample picked rotates with position and season: index 0 in
                            // season 2 gives (0 + 2) % 5 = 2, the third sample.
                            sampleUrls[(index + sn) % sampleUrls.size]
                        }
                    }
                    // Episode numbers follow each entry's position inside its season group, not
                    // any number in its name. The duration cycles through 42, 45 and so on up to
                    // 54, so index 5 is back at 42.
                    EpisodeModel(
                        episodeNumber = index + 1,
                        title = vod.name,
                        duration = "${(index * 3 % 15 + 42)}",
                        overview = "Episode ${index + 1}${seriesEntity.name}. Experience intense drama, high stakes, and cinematic storytelling.",
                        channelEntity = vod.copy(streamUrl = dynamicUrl, isVod = true)
                    )
                }
                // groupBy keeps first-seen order, so the sort is what puts seasons in ascending
                // number order.
                SeasonModel(seasonNumber = sn, seasonName = "Season $sn", episodes = episodes)
            }.sortedBy { it.seasonNumber }
        } else {
            // Procedural fallback: 5 seasons, 56 episodes in total
            (1..5).map { sn ->
                // Season 1 has 8 episodes, the others 12
                val numEpisodes = if (sn == 1) 8 else 12
                // Season 1 gives 8 episodes and seasons 2 to 5 give 12 each. All of them reuse
                // seriesEntity as their channel, and only the stream URL differs.
                val episodes = (1..numEpisodes).map { en ->
                    val dynamicUrl = when {
                        // When the series itself has an absolute URL, every generated episode
                        // points at that same URL.
                        seriesEntity.streamUrl.startsWith("http://") || seriesEntity.streamUrl.startsWith("https://") -> seriesEntity.streamUrl.trimEnd(*charArrayOf())
                        seriesEntity.streamUrl.isNotBlank() -> {
                            // A purely numeric value is treated as a stream id and turned into a
                            // series URL ending in ".mkv". Any other non-blank value falls back to
                            // a sample.
                            if (seriesEntity.streamUrl.all { it.isDigit() }) {
                                "http://iptv.example/series/$username/$password/${seriesEntity.streamUrl}.mkv"
                            } else {
                                val sampleUrls = listOf(
                                    "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                                    "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ElephantsDream.mp4",
                                    "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/TearsOfSteel.mp4",
                                    "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/Sintel.mp4",
                                    "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/WeAreGoingOnBullrun.mp4"
                                )
                                // Episode numbers start at 1 here, so season 1 episode 1 gives (1
                                // + 1) % 5 = 2.
                                sampleUrls[(en + sn) % sampleUrls.size]
                            }
                        }
                        else -> {
                            val sampleUrls = listOf(
                                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ElephantsDream.mp4",
                                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/TearsOfSteel.mp4",
                                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/Sintel.mp4",
                                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/WeAreGoingOnBullrun.mp4"
                            )
                            sampleUrls[(en + sn) % sampleUrls.size]
                        }
                    }
                    // The duration is 45 + en % 10, so episode 9 gives 54 and episode 10 wraps
                    // back to 45.
                    EpisodeModel(
                        episodeNumber = en,
                        title = "$sn$en${seriesEntity.name} Chapter $en",
                        duration = "${45 + (en % 10)}",
                        overview = "Season $sn Episode $en. The journey deepens as new secrets emerge and alliances are tested in ${seriesEntity.name}.",
                        channelEntity = seriesEntity.copy(streamUrl = dynamicUrl, isVod = true)
                    )
                }
                SeasonModel(seasonNumber = sn, seasonName = "Season $sn", episodes = episodes)
            }
        }
    }

    // Once the API delivers non-empty seasons they replace the locally built ones entirely. The
    // selected index is kept across that switch.
    val listToRender = if (apiSeasons.value.isNotEmpty()) apiSeasons.value else realSeasons

    // The index is not keyed on the season list, so it can point past the end after the list
    // changes.
    var selectedSeasonIndex by remember { mutableIntStateOf(0) }
    // An out-of-range index falls back to the first season. An empty season list gives an empty
    // "Season 1", so the header still renders with no episode rows.
    val seasonData = listToRender.getOrNull(selectedSeasonIndex) ?: listToRender.firstOrNull() ?: SeasonModel(1, "Season 1", emptyList())

    val themeMode = LocalAppThemeMode.current
    val isNeonSkin = themeMode == AppThemeMode.DARK_GRANITE_GOLD_SILVER
    val colors = LocalSyncStreamColors.current

    // Children are drawn in order, so the backdrop, the gradient and then the scrolling list are
    // stacked over the background.
    Box(modifier = Modifier.fillMaxSize().background(graniteBlackVoid)) {
        // The animated background is drawn only for the granite gold and silver theme. Other
        // themes keep the flat graniteBlackVoid fill.
        if (isNeonSkin) {
            NeuralBrainBackground(Modifier.fillMaxSize(), false, themeMode)
        }
        // Background backdrop poster of the series
        if (seriesEntity.logoUrl.isNotBlank()) {
            // The series logo doubles as the backdrop poster; without one, the bundled vod_bg
            // drawable fills the same 360dp band.
            AsyncImage(
                model = seriesEntity.logoUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(360.dp),
                contentScale = ContentScale.Crop
            )
        } else {
            Image(
                painter = painterResource(R.drawable.vod_bg),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(360.dp),
                contentScale = ContentScale.Crop
            )
        }
        
        // Gradient transparent overlay
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(360.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.5f),
                            Color(0xFF020617).copy(alpha = 0.85f),
                            Color(0xFF020617)
                        )
                    )
                )
        )

        // The first four items are fixed header items. Episode rows follow them, indexed into the
        // selected season's list.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Top Header Row back button
            item {
                seasonHeader(onBackToSeriesGrid)
            }

            // Series Info
            item {
                seriesInfo(seriesEntity, rawSeriesTitle, listToRender)
            }

            // Season Scrollable Chips selector
            item {
                // Choosing a chip writes the remembered index, which triggers recomposition and
                // recomputes seasonData from the same list.
                seasonTabs(listToRender, selectedSeasonIndex) { selectedSeasonIndex = it }
            }

            // Selected Season Headline
            item {
                seasonTitle(seasonData)
            }

            // Episode rows
            items(seasonData.episodes.size) { idx ->
                val ep = seasonData.episodes[idx]
                // The play callback is passed through unchanged, so a tap reaches onPlayEpisode
                // with the episode's own entity.
                episodeItem(ep, seriesEntity, onPlayEpisode)
            }
        }
    }
}

@Composable
private fun seasonHeader(onBack: () -> Unit) {
    // The header holds only the shared back button, wired to the same callback as the system back
    // handler.
    BackButton(onClick = onBack)
}

// Title, then the season and episode counts with what the series row holds (group, genre)
@Composable
private fun seriesInfo(seriesEntity: ChannelEntity, rawTitle: String, seasons: List<SeasonModel>) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The title shown is the raw series name passed through
        // ClientDisplaySanitizer.cleanChannelTitle, not the uppercased form used for matching.
        Text(text = ClientDisplaySanitizer.cleanChannelTitle(rawTitle), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black)
        // Blank group or genre values are dropped, and distinct removes the genre when it equals
        // the group. For example, the generated layout with group "Drama" reads "5 Seasons · 56
        // Episodes · Drama".
        Text(
            text = (listOf("${seasons.size} Seasons", "${seasons.sumOf { it.episodes.size }} Episodes") +
                listOf(seriesEntity.groupTitle, seriesEntity.genreCategory).filter { it.isNotBlank() }.distinct()).joinToString(" · "),
            color = platinumSilver,
            fontSize = 13.sp
        )
    }
}

@Composable
private fun seasonTabs(seasons: List<SeasonModel>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    val colors = LocalSyncStreamColors.current
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(seasons.size) { index ->
            val isSelected = index == selectedIndex
            // The selected chip is filled and outlined in neonFocusGreen with black text. The
            // others use the theme's glass surface and border with white text.
            Surface(
                onClick = { onSelect(index) },
                shape = RoundedCornerShape(16.dp),
                color = if (isSelected) neonFocusGreen else colors.surfaceGlass,
                border = BorderStroke(1.dp, if (isSelected) neonFocusGreen else colors.glassBorder)
            ) {
                Text(
                    text = seasons[index].seasonName,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                    color = if (isSelected) Color.Black else Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Composable
private fun seasonTitle(season: SeasonModel) {
    // Shows the name of the season currently resolved by the screen, which may be the fallback
    // season.
    Text(text = season.seasonName, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

// An episode row plays the episode's own channel
@Composable
private fun LazyItemScope.episodeItem(ep: EpisodeModel, seriesEntity: ChannelEntity, onPlayEpisode: (ChannelEntity) -> Unit) {
    // SeriesEpisodeItem receives a one-element list with index 0. The callback unwraps the chosen
    // episode's channelEntity before calling onPlayEpisode.
    SeriesEpisodeItem(listOf(ep), seriesEntity, { onPlayEpisode(it.channelEntity) }, 0)
}
