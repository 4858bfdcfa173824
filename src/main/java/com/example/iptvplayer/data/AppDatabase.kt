/*
 * Builds one process-wide Room database over the channel, EPG program and recently watched tables
 * and hands out their DAOs. getDatabase caches the built instance in a volatile field behind a
 * lock on the companion, so concurrent first calls build it once.
 */
package com.example.iptvplayer.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Main Room database.
 */
@Database(
    entities = [ChannelEntity::class, EpgProgramEntity::class, RecentlyWatchedEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun channelDao(): ChannelDao
    abstract fun epgProgramDao(): EpgProgramDao
    abstract fun recentlyWatchedDao(): RecentlyWatchedDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock
                INSTANCE?.let { return it }
                // The application context keeps the singleton from holding an activity; with no
                // migrations given, a schema version change drops and recreates every table.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "sync_stream_db"
                )
                .fallbackToDestructiveMigration()
                .build()
                // Stored before returning so later callers take the lock-free path.
                INSTANCE = instance
                instance
            }
        }
    }
}
