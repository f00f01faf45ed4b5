package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.database.dao.DictionaryDao
import com.torritra.core.database.entity.DictionaryEntity
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestDictionariesAdd
import javax.inject.Inject
import javax.inject.Singleton

/** The online dictionaries that the user looks words up in, per language. */
@Singleton
class DictionaryRepository @Inject constructor(
    private val api: ApiService,
    private val dictionaryDao: DictionaryDao,
) {
    /** Adds the dictionary to the user's ones, on the server and here, where it is active (state 1). */
    suspend fun addDictionary(pk: Int, language: String) {
        api.addDictionary(language, RequestDictionariesAdd().apply { dictionaryId = pk }).orThrow()
        dictionaryDao.upsertDictionary(DictionaryEntity(languageCode = language, id = pk, state = 1))
    }

    /** Keeps the dictionaries of [language], the one that the user learns now, here. */
    suspend fun setDictionaryLanguage(language: String) {
        dictionaryDao.insertDictionaryList(api.dictionaries(language).map { DictionaryEntity(languageCode = language, id = it.id) })
    }

    suspend fun deleteDictionary(pk: Int, language: String) {
        api.deleteDictionary(language, pk).orThrow()
        dictionaryDao.deleteDictionary(pk, language)
    }
}
