/*
 * Routes a selected item to its details screen: series items go to series details, and anything
 * else is treated as a movie.
 */
package com.example.iptvplayer

import androidx.compose.runtime.MutableState
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.data.isSeriesItem

class ContentSelectionHandler(
    private val selectedSeriesEntity: MutableState<ChannelEntity?>,
    private val currentScreen: MutableState<AppWorkflowState>,
    private val selectedMovieEntity: MutableState<ChannelEntity?>
) : (ChannelEntity) -> Unit {
    override operator fun invoke(entity: ChannelEntity) {
        // In both branches the selected entity is written before the screen switch, and the other
        // branch's selection keeps its old value.
        if (entity.isSeriesItem()) {
            selectedSeriesEntity.value = entity
            currentScreen.value = AppWorkflowState.SERIES_DETAILS
        } else {
            selectedMovieEntity.value = entity
            currentScreen.value = AppWorkflowState.MOVIE_DETAILS
        }
    }
}
