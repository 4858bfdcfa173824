package com.example.iptvplayer.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for channel operations. Uses Kotlin Flow for reactive streams.
 */
@Dao
interface ChannelDao {
    // --- INSERTION & UPDATES ---

    /**
     * Inserts all channels into the database. If a channel with the same streamUrl already exists,
     * it will be replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllChannels(channels: List<ChannelEntity>)

    /** Atomically clear the database. */
    @Query("DELETE FROM channels")
    suspend fun clearDatabase()

    /**
     * Inserts channels while preserving pre-existing isFavorite and isRecent user markers.
     */
    @Transaction
    suspend fun insertOrUpdatePreservingUserData(newChannels: List<ChannelEntity>) {
        // Fetch current favorites and recents to preserve user settings
        val existingFavs = getAllFavoritesList().associateBy { it.streamUrl }
        // Only rows flagged true are loaded, so a lookup hit is always true. A stored favorite or
        // recent therefore survives, and the incoming value is used only for rows not marked
        // before.
        val existingRecents = getAllRecentsList().associateBy { it.streamUrl }

        // Map new channels and restore markers
        val preservedChannels =
                newChannels.map { channel ->
                    channel.copy(
                            isFavorite =
                                    existingFavs[channel.streamUrl]?.isFavorite ?: channel.isFavorite,
                            isRecent =
                                    existingRecents[channel.streamUrl]?.isRecent
                                            ?: channel.isRecent
                    )
                }

        // Save updated list
        insertAllChannels(preservedChannels)
    }

    /**
     * Feeds the favorite lookup in insertOrUpdatePreservingUserData.
     */
    @Query("SELECT * FROM channels WHERE isFavorite = 1")
    suspend fun getAllFavoritesList(): List<ChannelEntity>

    /**
     * Feeds the recent lookup in insertOrUpdatePreservingUserData.
     */
    @Query("SELECT * FROM channels WHERE isRecent = 1")
    suspend fun getAllRecentsList(): List<ChannelEntity>

    /** Toggle favorite status for a channel. */
    @Query("UPDATE channels SET isFavorite = :favState WHERE streamUrl = :url")
    suspend fun updateFavoriteStatus(url: String, favState: Boolean)

    /** Update recent watch status for a channel. */
    @Query("UPDATE channels SET isRecent = :recentState WHERE streamUrl = :url")
    suspend fun updateRecentStatus(url: String, recentState: Boolean)

    /** Update EPG current program titles for individual channels. */
    @Query("UPDATE channels SET epgNowTitle = :epgTitle WHERE streamUrl = :url")
    suspend fun updateEpgNowTitle(url: String, epgTitle: String)

    /** Batch update EPG current program titles in a single transaction. */
    @Transaction
    suspend fun bulkUpdateEpgTitles(updates: List<EpgUpdateTuple>) {
        // One UPDATE per entry inside a single transaction. A URL with no matching row changes
        // nothing and raises no error.
        for (entry in updates) {
            updateEpgNowTitle(entry.streamUrl, entry.epgTitle)
        }
    }

    // --- REACTIVE GETTERS FLOW ---

    /** Returns all imported channels flow. */
    @Query("SELECT * FROM channels")
    fun getAllChannelsFlow(): Flow<List<ChannelEntity>>

    /** Returns all favorites flow, sorted by name. */
    @Query("SELECT * FROM channels WHERE isFavorite = 1 ORDER BY name ASC")
    fun getAllFavorites(): Flow<List<ChannelEntity>>

    /** Returns all non-adult channels as a list. */
    @Query("SELECT * FROM channels WHERE isAdult = 0")
    suspend fun getAllChannelsList(): List<ChannelEntity>

    @Query("SELECT * FROM channels WHERE isAdult = 0 ORDER BY name ASC")
    fun getAllLiveChannels(): Flow<List<ChannelEntity>>

    /**
     * Filtered fetch for Live TV State / Provinces. If state equals "All", fetch
     * everything. Otherwise, fetch channel items targeting the specified state.
     */
    @Query(
            "SELECT * FROM channels WHERE isAdult = 0 AND isVod = 0 AND " +
                    "(:state = 'All' OR stateOrRegion = :state) " +
                    "ORDER BY name ASC"
    )
    /**
     * The literal "All" disables the region filter. Any other value must match stateOrRegion
     * exactly. Series rows with isVod = 0 are still included.
     */
    fun getLiveChannelsByState(state: String): Flow<List<ChannelEntity>>

    /** Returns a distinct list of all matching cities/provinces inside live streams. */
    @Query(
            "SELECT DISTINCT stateOrRegion FROM channels WHERE isAdult = 0 AND isVod = 0 ORDER BY stateOrRegion ASC"
    )
    /**
     * Includes every stored value, so a blank stateOrRegion shows up as its own entry.
     */
    fun getAllAvailableStates(): Flow<List<String>>

    // --- GENRE & CATEGORY QUERIES FOR MOVIES ---

    /** Get all distinct movie categories/genres. */
    @Query(
            "SELECT DISTINCT genreCategory FROM channels WHERE isAdult = 0 AND isVod = 1 ORDER BY genreCategory ASC"
    )
    /**
     * The same sentinel rule applies: "All" in getMoviesByCategory returns every non-adult VOD
     * row.
     */
    fun getAllAvailableGenres(): Flow<List<String>>

    /** Get movies matching a specific category. */
    @Query(
            "SELECT * FROM channels WHERE isAdult = 0 AND isVod = 1 AND (:category = 'All' OR genreCategory = :category) ORDER BY name ASC"
    )
    /**
     * Passing "All" returns every non-adult VOD row. Any other value must match genreCategory
     * exactly.
     */
    fun getMoviesByCategory(category: String): Flow<List<ChannelEntity>>

    // --- COUNTERS ---

    /** Total numbers of movies. */
    @Query("SELECT COUNT(*) FROM channels WHERE isAdult = 0 AND isVod = 1")
    fun getMoviesCount(): Flow<Int>

    /** Total numbers of series. */
    @Query("SELECT COUNT(*) FROM channels WHERE isAdult = 0 AND isSeries = 1")
    fun getSeriesCount(): Flow<Int>

    /** Total numbers of live channels. */
    @Query("SELECT COUNT(*) FROM channels WHERE isAdult = 0 AND isVod = 0")
    fun getLiveChannelsCount(): Flow<Int>

    /** Total channel sources count. */
    @Query("SELECT COUNT(*) FROM channels WHERE isAdult = 0")
    fun getTotalChannelCount(): Flow<Int>

    // --- MOVIE & SERIES QUERIES ---

    /** Live list of Movie items. */
    @Query("SELECT * FROM channels WHERE isAdult = 0 AND isVod = 1 ORDER BY name ASC")
    fun getAllMoviesFlow(): Flow<List<ChannelEntity>>

    /** Live list of Series items. */
    @Query("SELECT * FROM channels WHERE isAdult = 0 AND isSeries = 1 ORDER BY name ASC")
    fun getAllSeriesFlow(): Flow<List<ChannelEntity>>

    // --- STANDARD MODE QUERIES ---
    @Query("SELECT * FROM channels WHERE isAdult = 0 AND isVod = 0 AND isSeries = 0 ORDER BY name ASC")
    fun getStandardChannelsFlow(): Flow<List<ChannelEntity>>

    /** Adult-flagged channels kept out of the standard lists. */
    @Query("SELECT * FROM channels WHERE isAdult = 1 ORDER BY name ASC")
    fun getVaultChannelsFlow(): Flow<List<ChannelEntity>>
}
