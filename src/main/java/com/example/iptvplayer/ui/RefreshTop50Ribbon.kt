/*
 * Builds the top-network ribbon and the on-demand list from all channels, then publishes both.
 * Each target network, in order, takes the first live channel whose name and target contain one
 * another, skipping excluded names and channels already chosen. If nothing matches, the target
 * gets a placeholder tile. Both lists are capped at 50 and written to RibbonCache and to the
 * passed states.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.ClientDisplaySanitizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

internal suspend fun refreshTop50Ribbon(
    allChannels: List<ChannelEntity>,
    top50TargetNetworks: List<String>,
    mappedTop50Ribbon: MutableState<List<ChannelEntity>>,
    popularVodMovies: MutableState<List<ChannelEntity>>
) {
    val availableLive = allChannels.filter { !it.isVod }
    val mapped = mutableListOf<ChannelEntity>()
    // Cleaned titles are computed once per live channel, so repeated duplicate checks reuse them.
    val cleanedTitleByChannel = availableLive.associateWith { ClientDisplaySanitizer.cleanChannelTitle(it.name) }

    for (targetName in top50TargetNetworks) {
        val match = availableLive.firstOrNull { ch ->
            val cleanName = cleanedTitleByChannel[ch] ?: ch.name
            if (ch.name.contains("dGO", ignoreCase = true) || ch.name.contains("backup", ignoreCase = true)) return@firstOrNull false

            // A channel already in the ribbon with the same stream or the same cleaned title is skipped
            val isDuplicate = mapped.any { existing ->
                existing.streamUrl == ch.streamUrl ||
                    (cleanedTitleByChannel[existing] ?: existing.name).equals(cleanName, ignoreCase = true)
            }

            if (isDuplicate) return@firstOrNull false

            // Containment works both ways: target "CNN" matches channel "CNN HD", and channel
            // "ESPN" matches target "ESPN 2".
            ch.name.contains(targetName, ignoreCase = true) || targetName.contains(ch.name, ignoreCase = true)
        }

        // Insert a placeholder tile when no channel matches the target network
        mapped.add(
            match ?: ChannelEntity(
                streamUrl = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8",
                channelId = targetName.lowercase(Locale.US).replace(" ", "_"),
                name = targetName,
                groupTitle = "LIVE TV",
                logoUrl = getServiceLogoAsset(targetName).takeIf { it.isNotBlank() }?.let { "file:///android_asset/logos/$it" } ?: "",
                isVod = false,
                stateOrRegion = "General",
                genreCategory = ""
            )
        )
    }

    // Each target adds exactly one entry, so only targets past the fiftieth are dropped.
    val ribbon = mapped.take(50)

    val popularVod = allChannels.filter { it.isVod }.take(50)

    // The list work runs on the caller's dispatcher. The cache and state writes happen together on
    // the main dispatcher.
    withContext(Dispatchers.Main) {
        RibbonCache.cachedMappedTop50Ribbon = ribbon
        RibbonCache.cachedPopularVodMovies = popularVod
        mappedTop50Ribbon.value = ribbon
        popularVodMovies.value = popularVod
    }
}
