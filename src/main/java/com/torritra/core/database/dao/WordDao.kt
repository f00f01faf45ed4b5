/*
 * Stores words and looks up a word id by its normalized term.
 */
package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torritra.core.database.entity.WordEntity

@Dao
abstract class WordDao : BaseDao() {

    /**
     * Overwrites any stored row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(words: List<WordEntity>)

    /**
     * Returns null when no word matches; if several share the normalized term, LIMIT 1 returns any
     * one of them.
     */
    @Query("SELECT id FROM words WHERE normalizedTerm = :normalizedTerm LIMIT 1")
    abstract suspend fun wordId(normalizedTerm: String): Int?
}
