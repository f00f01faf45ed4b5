package com.torritra.core.database

import androidx.room.Room
import com.torritra.core.database.entity.DictionaryEntity
import com.torritra.core.database.entity.LanguageStatsEntity
import com.torritra.core.database.entity.LibraryCounterEntity
import com.torritra.core.database.entity.LibraryEntity
import com.torritra.core.database.entity.LibraryShelfEntity
import com.torritra.core.database.entity.PlaylistEntity
import com.torritra.core.database.entity.StreakEntity
import com.torritra.core.model.language.LanguageStatValue
import com.torritra.core.model.library.LibraryTab
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The given DAOs on the app's generated database, as Room builds it. */
@RunWith(RobolectricTestRunner::class)
class DaoTest {
    /**
     * The database lives in memory and is built per test instance, so each test starts empty, and
     * close() releases it.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TorriTraDatabase::class.java).build()

    @After
    fun close() = db.close()

    @Test
    fun libraryCountersJoinTheItemOfTheirIdAndType() = runBlocking {
        val dao = db.libraryDao()
        // Item 1 appears twice with a different type and language, and item 2 shares item 1's
        // title, so a query must match id, type and language together.
        dao.insertLibraryItems(listOf(
            LibraryEntity(id = 1, type = "collection", language = "en", title = "Intro"),
            LibraryEntity(id = 2, type = "content", language = "en", title = "Intro"),
            LibraryEntity(id = 1, type = "content", language = "de", title = "Intro"),
        ))
        dao.insertCounter(LibraryCounterEntity(1, "content", rosesCount = 3))
        dao.insertCounter(LibraryCounterEntity(2, "content", rosesCount = 5))
        // The "en" "Intro" items are collection 1 and content 2; only content 2 has a counter of
        // type "content", so 5 is expected and not 3.
        assertEquals(5, dao.getCountersFlow("en", "Intro").first().rosesCount)
        // By content id alone, id 1 finds the counter inserted with rosesCount 3.
        assertEquals(3, dao.getContentCounter(1)?.rosesCount)
        val tab = LibraryTab(display = "All", apiUrl = "/news")
        dao.insertShelves(arrayListOf(LibraryShelfEntity("news-en", "en", true, null, listOf(tab), "news", 4, "News", 1)))
        // The tab list is stored with the shelf and comes back equal, and the shelf is found by
        // its "news" field.
        assertEquals(listOf(tab), dao.getLibraryShelf("news")?.tabs)
    }

    @Test
    fun playlistsComeInSortOrderAndReplaceTheirId() = runBlocking {
        val dao = db.playlistDao()
        // Inserting pk 1 a second time replaces "B" with "B2" at order 0. The "en" list is then B2
        // (order 0) and A (order 1), and "C" is left out as "de".
        dao.insertPlaylist(PlaylistEntity("b", "en", "B", pk = 1, order = 2))
        dao.insertPlaylist(PlaylistEntity("a", "en", "A", pk = 2, order = 1))
        dao.insertPlaylist(PlaylistEntity("c", "de", "C", pk = 3, order = 0))
        dao.insertPlaylist(PlaylistEntity("b", "en", "B2", pk = 1, order = 0))
        assertEquals(listOf("B2", "A"), dao.getPlaylistsByLanguageFlow("en").first().map { it.name })
    }

    @Test
    fun removedDictionariesLeaveTheActiveOnes() = runBlocking {
        val dao = db.dictionaryDao()
        // Both dictionaries start with state 1. Removing ids 1 and 3 affects only 1, because 3 was
        // never inserted, which leaves one active.
        dao.insertDictionaryList(listOf(DictionaryEntity("en", 1, state = 1), DictionaryEntity("en", 2, state = 1)))
        dao.removeActiveDictionaries("en", arrayListOf(1, 3))
        assertEquals(1, dao.countActiveDictionaries("en"))
        // Of ids 1 and 2, only 2, the one still active, is returned.
        assertEquals(listOf(2), dao.getDictionaryIdsToRemove("en", arrayListOf(1, 2)))
        assertEquals(listOf(2), dao.getDictionariesByLanguageFlow("en").first().map { it.id })
    }

    @Test
    fun repairedStreakReplacesTheOldOneAndReadingAddsUp() = runBlocking {
        val dao = db.languageStatsDao()
        dao.insertStreak(StreakEntity("en", 2, 1.0, 9, true))
        // Repairing to 10 sets the second and fourth fields to 10, the third to null and the last
        // to false, as the expected entity shows.
        dao.repairStreak("en", 10)
        assertEquals(StreakEntity("en", 10, null, 10, false), dao.getStreakFlow("en").first())
        val v = LanguageStatValue(1.0, 0.5)
        // Every stat field gets the same value v, so any of them could be read back.
        dao.insertLanguageStats(LanguageStatsEntity("en7", "en", "7", v, v, v, v, v, v, v, v, v, v, v, v, v, v,
            v, v, v, v, v, v, v, v, v, v, v))
        // Reading adds 2.5 to its first part: 1.0 + 2.5 = 3.5, while the second part stays 0.5.
        dao.updateLanguageReading("en", "7", 2.5)
        assertEquals(LanguageStatValue(3.5, 0.5), dao.getLanguageStatsFlow("en", "7").first().reading)
    }
}
