package com.torritra.core.database.dao

import db.BaseDao
import kotlinx.coroutines.flow.Flow
import model.PlaylistsViewModel
import model.SentenceEditViewModel

/**
 * Mostly abstract queries. The two open methods build dictionary removal out of the abstract state
 * update and upsert.
 */
abstract class DictionaryDao : BaseDao() {

  abstract fun getDictionariesFlow(languageCode: String): Flow<SentenceEditViewModel>

  abstract fun getDictionariesByLanguageFlow(languageCode: String): Flow<SentenceEditViewModel>

  /**
   * Nullable, unlike the other flow getters, so callers must handle a missing flow as well as an
   * empty one.
   */
  abstract fun getDictionaryFlow(
    languageCode: String,
    slug: String,
  ): Flow<SentenceEditViewModel>?

  abstract fun getActiveDictionariesFlow(
    languageCode: String
  ): Flow<SentenceEditViewModel>

  abstract suspend fun insertDictionary(item: SentenceEditViewModel)

  abstract suspend fun insertDictionaryList(items: List<SentenceEditViewModel>)

  abstract suspend fun getDictionaryCount(languageId: Int): Int

  abstract suspend fun getDictionaryIdsToRemove(
    languageCode: String,
    ids: ArrayList<Int>,
  ): List<Int>

  abstract suspend fun countActiveDictionaries(languageCode: String): Int

  // Deactivates each dictionary id returned by getDictionaryIdsToRemove
  open suspend fun removeActiveDictionaries(languageCode: String, ids: ArrayList<Int>) {
    // One removal per returned id, each awaited in turn. An empty result changes nothing. A
    // failure partway leaves earlier ids already removed.
    getDictionaryIdsToRemove(languageCode, ids).forEach {
      removeActiveDictionary(it, languageCode)
    }
  }

  abstract suspend fun updateDictionaryState(id: Int, state: Int)

  abstract suspend fun insertDictionaryItem(item: PlaylistsViewModel)

  abstract suspend fun updateDictionaryProgress(id: Int, value: Int)

  abstract suspend fun deleteDictionary(id: Int, languageCode: String)

  abstract suspend fun upsertDictionary(item: SentenceEditViewModel)

  /**
   * The state is written first, then the upsert stores a model with only languageCode and id set.
   * Any other field the upsert writes takes the model's default values, not the stored ones.
   */
  open suspend fun removeActiveDictionary(id: Int, languageCode: String) {
    updateDictionaryState(id, -1)
    upsertDictionary(SentenceEditViewModel(languageCode = languageCode, id = id))
  }
}
