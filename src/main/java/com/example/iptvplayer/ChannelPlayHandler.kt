/*
 * Adapts a channel click into a call to playChannelStream, handing over the activity, the DAO and
 * the shared screen, previous-screen, selected-channel and channel-context states captured at
 * construction.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity

class ChannelPlayHandler(
    private val activity: MainActivity,
    private val currentScreen: MutableState<AppWorkflowState>,
    private val previousScreen: MutableState<AppWorkflowState>,
    private val selectedChannelEntity: MutableState<ChannelEntity?>,
    private val activeChannelContext: MutableState<List<ChannelEntity>>,
    private val channelDao: ChannelDao
) : (ChannelEntity) -> Unit {
    override operator fun invoke(entity: ChannelEntity) {
        // The state holders themselves are passed, not their values, so playChannelStream can
        // write to them directly.
        playChannelStream(activity, currentScreen, previousScreen, selectedChannelEntity, activeChannelContext, channelDao, entity)
    }
}
