package com.example.iptvplayer.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

@Dao
interface RecentlyWatchedDao {
    /** Replaces the stream's earlier row, so its position and watch time stay current. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: RecentlyWatchedEntity)
}
