package com.torritra.core.database.dao

import com.torritra.core.database.entity.LibraryCounterEntity
import com.torritra.core.database.entity.LibraryCourseEntity
import com.torritra.core.database.entity.LibraryEntity
import com.torritra.core.database.entity.LibraryItemIndexEntity
import com.torritra.core.database.entity.LibraryShelfEntity
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.library.LibraryShelf
import db.BaseDao
import kotlinx.coroutines.flow.Flow
import model.LibraryCounterItem
import model.PageAdapter

/**
 * Library items, shelves, courses and counters. Several lookups return nullable flows or entities,
 * so an absent id yields null rather than an exception.
 */
abstract class LibraryDao : BaseDao() {

  abstract fun getLibraryItemsFlow(
    languageCode: String,
    shelfId: Int,
    page: Int,
    query: String,
  ): Flow<LibraryEntity>

  abstract fun getLibraryItemsFlow(
    languageCode: String,
    id: Int,
  ): Flow<LibraryEntity>

  /**
   * Overloaded with the List version further down. An argument typed as ArrayList resolves to this
   * more specific overload, and any other List goes to the other one.
   */
  abstract suspend fun insertLibraryItems(items: ArrayList<LibraryEntity>)

  abstract fun getLibraryCountFlow(languageCode: String, query: String): Flow<Int>

  abstract suspend fun getLibraryShelves(
    languageCode: String,
    query: String,
  ): List<LibraryShelfEntity>

  abstract fun getLibraryShelfFlow(id: Int): Flow<LibraryShelfEntity>?

  abstract suspend fun getLibraryShelf(slug: String): LibraryShelf?

  abstract suspend fun getLibraryShelfById(id: Int): LibraryShelfEntity?

  abstract suspend fun insertLibraryItems(items: List<LibraryEntity>)

  /**
   * Returns one Long per inserted shelf, in the order the shelves were given.
   */
  abstract suspend fun insertShelves(items: ArrayList<LibraryShelfEntity>): List<Long>

  abstract suspend fun replaceLibraryItems(items: ArrayList<LibraryItemIndexEntity>)

  abstract suspend fun insertCounter(item: LibraryCounterEntity): Long

  abstract suspend fun insertLibraryCounter(item: LibraryCounterItem)

  /**
   * Takes both the course id and the lesson ids, so only links within that course are targeted.
   */
  abstract suspend fun deleteLessonLinks(courseId: Int, lessonIds: List<Int>)

  abstract suspend fun deleteLessonRows(courseId: Int, lessonIds: List<Int>)

  abstract suspend fun updateLibraryShelf(id: Int, contents: String)

  abstract suspend fun deleteCounter(id: Int, type: String)

  abstract suspend fun updateLibraryItemSlug(id: Int, slug: String)

  abstract suspend fun updateLibraryItemTitle(slug: String, title: String)

  abstract suspend fun insertPages(pages: List<PageAdapter>)

  abstract suspend fun insertCourses(items: ArrayList<LibraryCourseEntity>): List<Long>

  /**
   * Overloaded with a four-argument version below. This one takes only a type and returns an Int.
   */
  abstract suspend fun updateLibraryItem(type: String): Int

  /**
   * Counters are keyed by the id plus a type string. The same id with a different type is a
   * separate counter.
   */
  abstract suspend fun getLibraryCounter(
    id: Int,
    type: String,
  ): LibraryCounterEntity?

  abstract suspend fun updateLibraryItem(
    languageCode: String,
    id: Int,
    type: String,
    state: Boolean,
  )

  abstract suspend fun deleteLibraryEntry(id: Int)

  abstract suspend fun deleteAllLibraryItems()

  abstract suspend fun markShelfSynced(id: Int)

  abstract suspend fun markCourseSynced(id: Int)

  abstract suspend fun insertShelfItems(items: ArrayList<LibraryItemIndexEntity>)

  abstract fun getShelfCountFlow(languageCode: String, id: Int): Flow<Int>

  abstract fun getCourseFlow(
    id: Int,
  ): Flow<LibraryCourseEntity>?

  abstract fun getLibraryDataFlow(
    languageCode: String,
    ids: List<String>,
  ): Flow<LibraryEntity>

  abstract suspend fun getLibraryCourse(id: Int): LibraryCourseEntity?

  abstract fun getCounterFlow(
    id: Int,
    type: String,
  ): Flow<LibraryCounterEntity>?

  abstract fun getShelvesFlow(ids: ArrayList<Int>): Flow<LibraryShelfEntity>

  /**
   * ids is a List<Int> here, while getLibraryDataFlow takes List<String> and getShelvesFlow takes
   * ArrayList<Int>.
   */
  abstract fun getItemsFlow(
    languageCode: String,
    ids: List<Int>,
  ): Flow<LibraryEntity>

  abstract fun getItemCountFlow(id: Int): Flow<Int>

  abstract fun getCountersFlow(languageCode: String, title: String): Flow<LibraryCounterEntity>

  abstract fun getShelfFlow(
    slug: List<String>
  ): Flow<LibraryShelfEntity>

  abstract fun getItemFlow(
    languageCode: String,
    id: Int,
    title: String,
  ): Flow<LibraryEntity>

  /**
   * Not a suspend function, so it blocks its caller like deleteLanguageStatsRows.
   */
  abstract fun updateLibraryItemValue(languageCode: String, id: Int, value: String)

  open suspend fun deleteLessonsFromCourse(
    courseId: Int,
    lessonIds: List<Int>,
  ) {
    // Lesson rows are deleted before their course links. The two calls are not wrapped in a
    // transaction here, so a failure between them leaves links whose rows are already gone. An
    // empty lessonIds list still makes both calls.
    deleteLessonRows(courseId, lessonIds)
    deleteLessonLinks(courseId, lessonIds)
  }

  /**
   * The type is fixed to LibraryItemType.Content.value. For example, getContentCounter(5) is
   * getLibraryCounter(5, LibraryItemType.Content.value). It returns null when no counter of that
   * type exists for the id.
   */
  suspend fun getContentCounter(
    id: Int
  ): LibraryCounterEntity? =
    getLibraryCounter(id, LibraryItemType.Content.value)
}
