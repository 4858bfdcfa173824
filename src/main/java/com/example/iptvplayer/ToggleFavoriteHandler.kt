/*
 * Flips a channel's favorite flag in the database on a background IO coroutine tied to the
 * activity's lifecycle.
 */
package com.example.iptvplayer

import androidx.lifecycle.lifecycleScope
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ToggleFavoriteHandler(
    private val activity: MainActivity,
    private val channelDao: ChannelDao
) : (ChannelEntity) -> Unit {
    override operator fun invoke(entity: ChannelEntity) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Stores the negation of the flag on the entity as passed in, and the row is chosen by
            // its stream URL.
            channelDao.updateFavoriteStatus(entity.streamUrl, !entity.isFavorite)
        }
    }
}
