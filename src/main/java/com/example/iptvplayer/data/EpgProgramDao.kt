/*
 * Room access to stored EPG programs: replace-on-conflict bulk insert, per-channel listings
 * ordered by start time, substring search on channel id, full wipe and count.
 */
package com.example.iptvplayer.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EpgProgramDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrograms(programs: List<EpgProgramEntity>)

    @Query("SELECT * FROM epg_programs WHERE channelId = :channelId ORDER BY startTimestamp ASC")
    suspend fun getProgramsForChannel(channelId: String): List<EpgProgramEntity>

    /**
     * The keyword is wrapped in % wildcards, so "news" matches any channelId containing it; % or _
     * inside the keyword also act as wildcards.
     */
    @Query("SELECT * FROM epg_programs WHERE channelId LIKE '%' || :keyword || '%' ORDER BY startTimestamp ASC")
    suspend fun searchProgramsByChannelKeyword(keyword: String): List<EpgProgramEntity>

    @Query("DELETE FROM epg_programs")
    suspend fun clearAllPrograms()

    @Query("SELECT COUNT(*) FROM epg_programs")
    suspend fun getProgramCount(): Int
}
