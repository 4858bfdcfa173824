/*
 * Checks ChannelDao, EpgProgramDao and the recently watched DAO against an in-memory Room database
 * that each test instance builds and closes after its test. User favourite and recent flags must
 * survive a playlist refresh, and the hub and grid queries must split rows into live, VOD, series
 * and adult. EPG rows must come back in start order, and recently watched must keep a single row
 * per stream URL.
 */
package com.example.iptvplayer.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ChannelDaoTest {
    /**
     * allowMainThreadQueries lets calls made straight on the test thread, such as db.query below,
     * run.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.channelDao()

    private fun row(name: String, isVod: Boolean = false, genre: String = "", state: String = "", isSeries: Boolean = false, isAdult: Boolean = false) =
        ChannelEntity("http://s/$name", name, name, "G", "", isVod, state, genre, isSeries = isSeries, isAdult = isAdult)

    @After
    fun close() = db.close()

    @Test
    fun refreshKeepsStoredFavouriteAndRecentFlags() = runBlocking {
        dao.insertAllChannels(listOf(row("A"), row("B"), row("C")))
        dao.updateFavoriteStatus("http://s/A", true)
        dao.updateRecentStatus("http://s/B", true)
        dao.updateFavoriteStatus("http://s/C", true)
        // C is favourited and then unfavourited, so its stored flag ends false.
        dao.updateFavoriteStatus("http://s/C", false)

        // The refresh brings fresh copies with default flags. A, B and C must keep their stored
        // values, and the new D keeps the isFavorite = true it arrives with.
        dao.insertOrUpdatePreservingUserData(listOf(row("A"), row("B"), row("C"), row("D").copy(isFavorite = true)))

        val byName = dao.getAllChannelsFlow().first().associateBy { it.name }
        assertEquals(listOf(true, false, false, true), listOf("A", "B", "C", "D").map { byName.getValue(it).isFavorite })
        assertEquals(listOf(false, true, false, false), listOf("A", "B", "C", "D").map { byName.getValue(it).isRecent })
        assertEquals(listOf("A", "D"), dao.getAllFavorites().first().map { it.name })
    }

    @Test
    fun hubAndGridFlowsSplitLiveVodSeriesAndAdult() = runBlocking {
        dao.insertAllChannels(listOf(
            row("News", state = "Sindh"), row("Sport", state = "Lahore"),
            row("Film", isVod = true, genre = "Action"), row("Drama", isVod = true, genre = "Drama"),
            row("Show", isVod = true, genre = "Drama", isSeries = true), row("Xxx", isAdult = true)
        ))
        // Movies counts 3 because the series row Show is also VOD. Live counts 2 and the total
        // counts 5 because the adult row Xxx is left out of both.
        assertEquals(listOf(3, 1, 2, 5), listOf(dao.getMoviesCount(), dao.getSeriesCount(), dao.getLiveChannelsCount(), dao.getTotalChannelCount()).map { it.first() })
        assertEquals(listOf("News"), dao.getLiveChannelsByState("Sindh").first().map { it.name })
        // The state All matches every live row, whatever its state.
        assertEquals(listOf("News", "Sport"), dao.getLiveChannelsByState("All").first().map { it.name })
        assertEquals(listOf("Lahore", "Sindh"), dao.getAllAvailableStates().first())
        // Category Drama takes the series row as well as the film, both by genre.
        assertEquals(listOf("Drama", "Show"), dao.getMoviesByCategory("Drama").first().map { it.name })
        assertEquals(listOf("Drama", "Film", "Show"), dao.getMoviesByCategory("All").first().map { it.name })
        // Standard channels exclude both VOD rows and the adult row, which only the vault flow
        // returns.
        assertEquals(listOf("News", "Sport"), dao.getStandardChannelsFlow().first().map { it.name })
        assertEquals(listOf("Xxx"), dao.getVaultChannelsFlow().first().map { it.name })
    }

    @Test
    fun epgProgrammesComeBackInStartOrderAndNowTitlesAreWritten() = runBlocking {
        val epg = db.epgProgramDao()
        fun prog(ch: String, title: String, start: Long) = EpgProgramEntity(ch, "", "", title, "", "", startTimestamp = start)
        // Inserted out of start order (300 before 100) and with another channel mixed in, so the
        // sort and the filter are both exercised.
        epg.insertPrograms(listOf(prog("cnn.us", "Late", 300), prog("cnn.us", "Early", 100), prog("bbc.uk", "Other", 200)))
        assertEquals(listOf("Early", "Late"), epg.getProgramsForChannel("cnn.us").map { it.title })
        // The keyword cnn matches the channel id cnn.us.
        assertEquals(listOf("Early", "Late"), epg.searchProgramsByChannelKeyword("cnn").map { it.title })

        dao.insertAllChannels(listOf(row("A"), row("B")))
        // The update for a URL with no row is ignored: no row is created, as the two-row result
        // shows, and B keeps an empty title.
        dao.bulkUpdateEpgTitles(listOf(EpgUpdateTuple("http://s/A", "Now: Early"), EpgUpdateTuple("http://s/missing", "Now: X")))
        assertEquals(listOf("Now: Early", ""), dao.getAllChannelsList().sortedBy { it.name }.map { it.epgNowTitle })
    }

    @Test
    fun recentlyWatchedKeepsOneRowPerStreamWithItsLatestPosition() = runBlocking {
        // Both inserts use the same stream URL, with positions 5000 and then 9000 ms.
        fun seen(pos: Long) = RecentlyWatchedEntity("http://s/F", "F", "f", "", "Movies", true, pos, pos)
        db.recentlyWatchedDao().insert(seen(5_000))
        db.recentlyWatchedDao().insert(seen(9_000))
        // A single row holding 9000 shows that the second insert replaced the first rather than
        // adding a row.
        db.query("SELECT playbackPositionMs FROM recently_watched", null).use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertEquals(9_000L, c.getLong(0))
        }
    }
}
