/*
 * Routes a chosen channel: series items open their details screen, and anything else goes to
 * playChannelStream along with the list it was picked from. The handler is a function object whose
 * only output is writes into shared Compose state, which decides the screen shown.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.data.isSeriesItem

internal class ChannelSelectionHandler(
    private val selectedSeriesEntity: MutableState<ChannelEntity?>,
    private val currentScreen: MutableState<AppWorkflowState>,
    private val activity: MainActivity,
    private val previousScreen: MutableState<AppWorkflowState>,
    private val selectedChannelEntity: MutableState<ChannelEntity?>,
    private val activeChannelContext: MutableState<List<ChannelEntity>>,
    private val channelDao: ChannelDao,
) : (ChannelEntity, List<ChannelEntity>) -> Unit {
    override fun invoke(selectedChannel: ChannelEntity, contextList: List<ChannelEntity>) {
        // Series open their details screen; everything else starts playback.
        if (selectedChannel.isSeriesItem()) {
            // Stores the series for the details screen to read; this path does not use contextList
            // at all.
            selectedSeriesEntity.value = selectedChannel
            currentScreen.value = AppWorkflowState.SERIES_DETAILS
        } else {
            playChannelStream(
                activity,
                currentScreen,
                previousScreen,
                selectedChannelEntity,
                activeChannelContext,
                channelDao,
                selectedChannel,
                contextList,
            )
        }
    }
}
