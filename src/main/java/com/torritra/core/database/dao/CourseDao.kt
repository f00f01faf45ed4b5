/*
 * Writes the library data, the import course list and the course keys, and reads the import list
 * for one language in its stored order.
 */
package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.torritra.core.database.entity.CourseForImportEntity
import com.torritra.core.database.entity.CourseKey
import com.torritra.core.database.entity.LibraryDataEntity

/** Courses as the library data, import choices and vocabulary course keys hold them. */
@Dao
abstract class CourseDao : BaseDao() {

    /**
     * Upsert inserts new rows and updates existing ones by primary key, without first deleting
     * them as REPLACE does.
     */
    @Upsert
    abstract suspend fun upsertLibraryData(items: List<LibraryDataEntity>)

    /**
     * REPLACE deletes a conflicting row and inserts the new one; stored courses absent from the
     * list are not removed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun replaceCoursesForImport(courses: List<CourseForImportEntity>)

    /**
     * Keys are unique per language and course id, so a duplicate pair just rewrites its row with
     * the same values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertCourseKeys(keys: List<CourseKey>)

    // Import
    @Query("SELECT * FROM courses_for_import WHERE language = :language ORDER BY `order`")
    abstract suspend fun coursesForImport(language: String): List<CourseForImportEntity>
}
