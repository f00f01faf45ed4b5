/*
 * Caches library content per language. Items live in library, shelves in library_shelves, courses
 * in library_courses, counters in library_counters, and parent/child links in library_item_index.
 * Most reads are Flows filtered by language and by id, slug, shelf, page or search query, and
 * inserts replace rows with the same key. Shelves and courses carry isSynced flags. Removing
 * lessons from a course goes through deleteLessonsFromCourse, which deletes the item rows and
 * their index links together in one transaction.
 */
package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.torritra.core.database.entity.LibraryCounterEntity
import com.torritra.core.database.entity.LibraryCourseEntity
import com.torritra.core.database.entity.LibraryEntity
import com.torritra.core.database.entity.LibraryItemIndexEntity
import com.torritra.core.database.entity.LibraryShelfEntity
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryShelf
import kotlinx.coroutines.flow.Flow

@Dao
abstract class LibraryDao : BaseDao() {

  /**
   * Selects the cached result for one shelf, page and search query in a language. The query is
   * matched exactly, so each distinct search text has its own cached rows.
   */
  @Query("SELECT * FROM library WHERE language = :languageCode AND shelfId = :shelfId AND page = :page AND query = :query")
  abstract fun getLibraryItemsFlow(
    languageCode: String,
    shelfId: Int,
    page: Int,
    query: String,
  ): Flow<LibraryEntity>

  /**
   * This overload of the same name looks up one item by language and id only.
   */
  @Query("SELECT * FROM library WHERE language = :languageCode AND id = :id")
  abstract fun getLibraryItemsFlow(
    languageCode: String,
    id: Int,
  ): Flow<LibraryEntity>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertLibraryItems(items: ArrayList<LibraryEntity>)

  @Query("SELECT COUNT(*) FROM library WHERE language = :languageCode AND query = :query")
  abstract fun getLibraryCountFlow(languageCode: String, query: String): Flow<Int>

  /**
   * Shelf titles are matched as substrings, so an empty query matches every shelf with a non-null
   * title. `order` is backquoted because ORDER is an SQL keyword.
   */
  @Query("SELECT * FROM library_shelves WHERE language = :languageCode AND title LIKE '%' || :query || '%' ORDER BY `order`")
  abstract suspend fun getLibraryShelves(
    languageCode: String,
    query: String,
  ): List<LibraryShelfEntity>

  @Query("SELECT * FROM library_shelves WHERE id = :id")
  abstract fun getLibraryShelfFlow(id: Int): Flow<LibraryShelfEntity>?

  @Query("SELECT * FROM library_shelves WHERE code = :slug LIMIT 1")
  abstract suspend fun getLibraryShelf(slug: String): LibraryShelf?

  @Query("SELECT * FROM library_shelves WHERE id = :id LIMIT 1")
  abstract suspend fun getLibraryShelfById(id: Int): LibraryShelfEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertLibraryItems(items: List<LibraryEntity>)

  /**
   * Returns the row id of each inserted shelf, in the same order as items.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertShelves(items: ArrayList<LibraryShelfEntity>): List<Long>

  /**
   * Writes the same entity as insertShelfItems, with the same REPLACE rule.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun replaceLibraryItems(items: ArrayList<LibraryItemIndexEntity>)

  /**
   * Returns the new row id. insertLibraryCounter below makes the same write without returning it.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertCounter(item: LibraryCounterEntity): Long

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertLibraryCounter(item: LibraryCounterEntity)

  @Query("DELETE FROM library_item_index WHERE parentId = :courseId AND itemId IN (:lessonIds)")
  abstract suspend fun deleteLessonLinks(courseId: Int, lessonIds: List<Int>)

  /**
   * Removes item rows only when they belong to courseId, so a listed lesson id stored under
   * another course is kept.
   */
  @Query("DELETE FROM library WHERE courseId = :courseId AND id IN (:lessonIds)")
  abstract suspend fun deleteLessonRows(courseId: Int, lessonIds: List<Int>)

  @Query("UPDATE library_shelves SET tabs = :contents WHERE id = :id")
  abstract suspend fun updateLibraryShelf(id: Int, contents: String)

  @Query("DELETE FROM library_counters WHERE id = :id AND type = :type")
  abstract suspend fun deleteCounter(id: Int, type: String)

  @Query("UPDATE library SET slug = :slug WHERE id = :id")
  abstract suspend fun updateLibraryItemSlug(id: Int, slug: String)

  /**
   * Matches on slug alone, so every row sharing that slug, in any language, gets the new title.
   */
  @Query("UPDATE library SET title = :title WHERE slug = :slug")
  abstract suspend fun updateLibraryItemTitle(slug: String, title: String)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertPages(pages: List<LibraryEntity>)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertCourses(items: ArrayList<LibraryCourseEntity>): List<Long>

  /**
   * Resets state to 0 for every item of the type in all languages and returns how many rows
   * changed.
   */
  @Query("UPDATE library SET state = 0 WHERE type = :type")
  abstract suspend fun updateLibraryItem(type: String): Int

  @Query("SELECT * FROM library_counters WHERE id = :id AND type = :type")
  abstract suspend fun getLibraryCounter(
    id: Int,
    type: String,
  ): LibraryCounterEntity?

  @Query("UPDATE library SET state = :state WHERE language = :languageCode AND id = :id AND type = :type")
  abstract suspend fun updateLibraryItem(
    languageCode: String,
    id: Int,
    type: String,
    state: Boolean,
  )

  /**
   * Deletes by id alone, across all languages and types.
   */
  @Query("DELETE FROM library WHERE id = :id")
  abstract suspend fun deleteLibraryEntry(id: Int)

  @Query("DELETE FROM library")
  abstract suspend fun deleteAllLibraryItems()

  @Query("UPDATE library_shelves SET isSynced = 1 WHERE id = :id")
  abstract suspend fun markShelfSynced(id: Int)

  @Query("UPDATE library_courses SET isSynced = 1 WHERE id = :id")
  abstract suspend fun markCourseSynced(id: Int)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertShelfItems(items: ArrayList<LibraryItemIndexEntity>)

  /**
   * Counts all cached items on the shelf, across every page and query stored for it.
   */
  @Query("SELECT COUNT(*) FROM library WHERE language = :languageCode AND shelfId = :id")
  abstract fun getShelfCountFlow(languageCode: String, id: Int): Flow<Int>

  @Query("SELECT * FROM library_courses WHERE id = :id")
  abstract fun getCourseFlow(
    id: Int,
  ): Flow<LibraryCourseEntity>?

  @Query("SELECT * FROM library WHERE language = :languageCode AND slug IN (:ids)")
  abstract fun getLibraryDataFlow(
    languageCode: String,
    ids: List<String>,
  ): Flow<LibraryEntity>

  @Query("SELECT * FROM library_courses WHERE id = :id")
  abstract suspend fun getLibraryCourse(id: Int): LibraryCourseEntity?

  @Query("SELECT * FROM library_counters WHERE id = :id AND type = :type")
  abstract fun getCounterFlow(
    id: Int,
    type: String,
  ): Flow<LibraryCounterEntity>?

  @Query("SELECT * FROM library_shelves WHERE id IN (:ids) ORDER BY `order`")
  abstract fun getShelvesFlow(ids: ArrayList<Int>): Flow<LibraryShelfEntity>

  @Query("SELECT * FROM library WHERE language = :languageCode AND id IN (:ids)")
  abstract fun getItemsFlow(
    languageCode: String,
    ids: List<Int>,
  ): Flow<LibraryEntity>

  /**
   * Counts the items whose courseId is the given id, in any language.
   */
  @Query("SELECT COUNT(*) FROM library WHERE courseId = :id")
  abstract fun getItemCountFlow(id: Int): Flow<Int>

  /**
   * Joins counters to items on both id and type, then keeps only the counters whose item has
   * exactly this title in the language.
   */
  @Query("SELECT library_counters.* FROM library_counters INNER JOIN library ON library.id = library_counters.id AND library.type = library_counters.type WHERE library.language = :languageCode AND library.title = :title")
  abstract fun getCountersFlow(languageCode: String, title: String): Flow<LibraryCounterEntity>

  @Query("SELECT * FROM library_shelves WHERE code IN (:slug) ORDER BY `order`")
  abstract fun getShelfFlow(
    slug: List<String>
  ): Flow<LibraryShelfEntity>

  @Query("SELECT * FROM library WHERE language = :languageCode AND id = :id AND title = :title")
  abstract fun getItemFlow(
    languageCode: String,
    id: Int,
    title: String,
  ): Flow<LibraryEntity>

  /**
   * This is not a suspend function, so Room requires callers to run it off the main thread.
   */
  @Query("UPDATE library SET value = :value WHERE language = :languageCode AND id = :id")
  abstract fun updateLibraryItemValue(languageCode: String, id: Int, value: String)

  @Transaction
  open suspend fun deleteLessonsFromCourse(
    courseId: Int,
    lessonIds: List<Int>,
  ) {
    // Lesson rows are deleted before their course links. The two calls run in one transaction,
    // so a failure between them rolls back both deletes. An
    // empty lessonIds list still makes both calls.
    deleteLessonRows(courseId, lessonIds)
    deleteLessonLinks(courseId, lessonIds)
  }

  /**
   * Calls getLibraryCounter with the type fixed to LibraryItemType.Content's value. It returns
   * null when no such counter row exists.
   */
  suspend fun getContentCounter(
    id: Int
  ): LibraryCounterEntity? =
    getLibraryCounter(id, LibraryItemType.Content.value)
}
