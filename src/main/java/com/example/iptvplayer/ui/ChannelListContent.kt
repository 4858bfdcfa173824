/*
 * Fills a lazy list with one row per filtered channel, resolving each row's key and content type
 * by index against the same list. Each row keeps a remembered focus flag that its focus listener
 * sets and that is fed back to the row as its external focus state.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged

import com.example.iptvplayer.data.ChannelEntity

/**
 * Specialized function class for LazyListScope content of the channel list.
 */
class ChannelListContent(
    private val filteredChannels: List<ChannelEntity>,
    private val onSelectChannel: (ChannelEntity) -> Unit,
    private val onToggleFavorite: (ChannelEntity) -> Unit = AdaptiveChannelDirectoryNoOpChannelAction
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Key and content type look up the same index in filteredChannels, so index 2 yields the
        // third channel's key, and every row gets a null content type.
        scope.items(
            count = filteredChannels.size,
            key = ItemKeyProvider(AdaptiveChannelDirectoryChannelKey, filteredChannels),
            contentType = ItemContentTypeProvider(DefaultContentType, filteredChannels)
        ) { index ->
            val channel = filteredChannels[index]
            // Starts false and is kept per item, so it follows the channel's key rather than its
            // position.
            val isSlot1Focused = remember { mutableStateOf(false) }

            ChannelListItem(
                channel = channel,
                modifier = Modifier.onFocusChanged(AdaptiveChannelDirectorySlot1FocusListener(isSlot1Focused)),
                onClick = AdaptiveChannelDirectoryRowChannelClick(onSelectChannel, channel),
                isFocusedExternal = isSlot1Focused.value,
                onToggleFavorite = { onToggleFavorite(channel) }
            )
        }
    }
}
