/*
 * Plays an episode picked from a series and records both the series and the episode as recent. The
 * recent-status write runs on the IO dispatcher in the activity's lifecycle scope, while playback
 * starts on the calling thread without waiting for that write.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SeriesEpisodeHandler(
    private val activity: MainActivity,
    private val channelDao: ChannelDao,
    private val series: ChannelEntity,
    private val currentScreen: MutableState<AppWorkflowState>,
    private val previousScreen: MutableState<AppWorkflowState>,
    private val selectedChannelEntity: MutableState<ChannelEntity?>,
    private val activeChannelContext: MutableState<List<ChannelEntity>>
) : (ChannelEntity) -> Unit {
    override fun invoke(episodeChannel: ChannelEntity) {
        // Launched, not awaited: playChannelStream below can run before the rows are updated, so a
        // read of recent status right after may still see the old values.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            markRecentStatus(channelDao, series, episodeChannel)
        }
        // Only the episode goes to playback; the series is used just for the recent mark above.
        playChannelStream(
            activity,
            currentScreen,
            previousScreen,
            selectedChannelEntity,
            activeChannelContext,
            channelDao,
            episodeChannel
        )
    }
}
