/*
 * Opens the adaptive channel directory for the given channels, passing selection straight through
 * and using handleBack as its back-to-hub action.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.Composable
import com.example.iptvplayer.data.ChannelEntity

@Composable
fun StateChannelsAccordionDialog(
    allChannels: List<ChannelEntity>,
    onSelectChannel: (ChannelEntity) -> Unit,
    handleBack: () -> Unit
) {
    AdaptiveChannelDirectoryScreen(
        allChannels = allChannels,
        onSelectChannel = onSelectChannel,
        onBackToHub = handleBack
    )
}
