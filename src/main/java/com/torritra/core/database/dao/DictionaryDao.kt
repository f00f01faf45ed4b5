/*
 * Stores dictionaries per language and tracks each one's state. Reads filter on state to show all
 * rows, rows that are not removed, or only active ones (state 1), and deactivation writes state
 * -1. Inserts replace rows with the same key. removeActiveDictionaries first narrows a caller's id
 * list to the currently active ones and then deactivates each of them.
 */
package com.torritra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.torritra.core.database.entity.DictionaryDataEntity
import com.torritra.core.database.entity.DictionaryEntity
import kotlinx.coroutines.flow.Flow

@Dao
abstract class DictionaryDao : BaseDao() {

  @Query("SELECT * FROM dictionaries WHERE languageCode = :languageCode")
  abstract fun getDictionariesFlow(languageCode: String): Flow<List<DictionaryEntity>>

  /**
   * state >= 0 leaves out rows deactivated to -1 but keeps every other non-negative state, unlike
   * the state = 1 query below.
   */
  @Query("SELECT * FROM dictionaries WHERE languageCode = :languageCode AND state >= 0")
  abstract fun getDictionariesByLanguageFlow(languageCode: String): Flow<List<DictionaryEntity>>

  @Query("SELECT * FROM dictionaries WHERE languageCode = :languageCode AND slug = :slug")
  abstract fun getDictionaryFlow(
    languageCode: String,
    slug: String,
  ): Flow<DictionaryEntity>?

  @Query("SELECT * FROM dictionaries WHERE languageCode = :languageCode AND state = 1")
  abstract fun getActiveDictionariesFlow(
    languageCode: String
  ): Flow<List<DictionaryEntity>>

  /**
   * REPLACE deletes any row with the same primary key before inserting, so fields not set in item
   * are not kept from the old row.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertDictionary(item: DictionaryEntity)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertDictionaryList(items: List<DictionaryEntity>)

  /**
   * Counts by languageId, not languageCode, so the caller needs the numeric id that the other
   * queries here don't use.
   */
  @Query("SELECT COUNT(*) FROM dictionaries WHERE languageId = :languageId")
  abstract suspend fun getDictionaryCount(languageId: Int): Int

  /**
   * Returns only the given ids that are active for the language. For ids [3, 5, 8] where 3 and 8
   * have state 1, it returns [3, 8].
   */
  @Query("SELECT id FROM dictionaries WHERE languageCode = :languageCode AND state = 1 AND id IN (:ids)")
  abstract suspend fun getDictionaryIdsToRemove(
    languageCode: String,
    ids: ArrayList<Int>,
  ): List<Int>

  @Query("SELECT COUNT(*) FROM dictionaries WHERE languageCode = :languageCode AND state = 1")
  abstract suspend fun countActiveDictionaries(languageCode: String): Int

  // Deactivates each dictionary id returned by getDictionaryIdsToRemove
  open suspend fun removeActiveDictionaries(languageCode: String, ids: ArrayList<Int>) {
    // Each id is deactivated by its own pair of writes with no surrounding transaction, so a
    // failure partway through leaves the earlier ids already at -1.
    getDictionaryIdsToRemove(languageCode, ids).forEach {
      removeActiveDictionary(it, languageCode)
    }
  }

  @Query("UPDATE dictionaries SET state = :state WHERE id = :id")
  abstract suspend fun updateDictionaryState(id: Int, state: Int)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertDictionaryItem(item: DictionaryDataEntity)

  @Query("UPDATE dictionaries SET progress = :value WHERE id = :id")
  abstract suspend fun updateDictionaryProgress(id: Int, value: Int)

  /**
   * Matches on both id and languageCode, so a row with this id stored under another language is
   * left in place.
   */
  @Query("DELETE FROM dictionaries WHERE id = :id AND languageCode = :languageCode")
  abstract suspend fun deleteDictionary(id: Int, languageCode: String)

  @Upsert
  abstract suspend fun upsertDictionary(item: DictionaryEntity)

  /**
   * The state is written first, then the upsert stores a model with only languageCode, id and the
   * removed state set. Any other field the upsert writes takes the model's default values, not the
   * stored ones.
   */
  open suspend fun removeActiveDictionary(id: Int, languageCode: String) {
    updateDictionaryState(id, -1)
    upsertDictionary(DictionaryEntity(languageCode = languageCode, id = id, state = -1))
  }
}
