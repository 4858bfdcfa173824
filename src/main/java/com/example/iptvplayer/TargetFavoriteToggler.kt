/*
 * Flips the favorite flag of a target channel from a callback, running the database write in a
 * coroutine on the IO dispatcher within the activity's lifecycle scope.
 */
package com.example.iptvplayer

import androidx.lifecycle.lifecycleScope
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TargetFavoriteToggler(
    private val activity: MainActivity,
    private val channelDao: ChannelDao
) : (ChannelEntity) -> Unit {
    override fun invoke(targetChannel: ChannelEntity) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            toggleTargetFavoriteStatus(targetChannel, channelDao)
        }
    }
}
