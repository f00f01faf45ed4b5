package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.database.dao.DictionaryDao
import com.torritra.core.database.entity.DictionaryEntity
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestDictionariesAdd
import android.content.Context
import androidx.work.WorkManager
import com.torritra.core.data.workers.addDictionaryWork
import com.torritra.core.data.workers.deleteDictionaryWork
import com.torritra.core.model.language.DictionaryData
import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.network.requests.RequestDictionariesOrder
import com.torritra.core.network.result.ResultDictionaryData
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/** The online dictionaries that the user looks words up in, per language. */
@Singleton
class DictionaryRepository @Inject constructor(
    private val api: ApiService,
    private val dictionaryDao: DictionaryDao,
    @ApplicationContext private val context: Context,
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

    // The dictionaries screen: the user's (active) and the language's (available)
    // dictionaries, as the server last gave them, per language. Adding and deleting show at once
    // and go to the server through the workers.
    private val active = MutableStateFlow<Map<String, List<DictionaryData>>>(emptyMap())
    private val available = MutableStateFlow<Map<String, List<DictionaryData>>>(emptyMap())

    fun observeActive(language: String): Flow<List<DictionaryData>> = active.map { it[language].orEmpty() }

    /** The language's dictionaries whose names hold [query]. */
    fun observeAvailable(language: String, query: String): Flow<List<DictionaryData>> =
        available.map { all -> all[language].orEmpty().filter { it.name.contains(query, ignoreCase = true) } }

    /** The locales that dictionaries can give meanings in: the server's languages. */
    fun dictionaryLocales(): Flow<List<DictionaryLocale>> = flow { emit(api.languages().map { DictionaryLocale(it.code, it.title) }) }

    /** The locales that the language's dictionaries translate to. */
    fun observeLocales(language: String): Flow<List<String>> =
        available.map { all -> all[language].orEmpty().mapNotNull { it.languageTo }.distinct() }

    suspend fun refreshActive(language: String) {
        val dictionaries = api.dictionaries(language).map { it.toDictionaryData() }.sortedBy { it.order }
        active.update { it + (language to dictionaries) }
    }

    suspend fun refreshLocales(language: String) {
        val dictionaries = api.availableDictionaries(language).map { it.toDictionaryData() }
        available.update { it + (language to dictionaries) }
    }

    // The word popup: the dictionaries to look its word up in, as the server gives them.

    /** The user's dictionaries of [language], got from the server first. */
    fun getActiveDictionaries(language: String): Flow<List<DictionaryData>> = flow {
        refreshActive(language)
        emitAll(observeActive(language))
    }

    /** All the dictionaries of [language], got from the server first. */
    fun getDictionaries(language: String): Flow<List<DictionaryData>> = flow {
        refreshLocales(language)
        emitAll(observeAvailable(language, ""))
    }

    /** The dictionaries page's names of [getDictionaries] and [refreshActive]. */
    fun getAvailableDictionaries(language: String) = getDictionaries(language)

    suspend fun updateActiveDictionaries(language: String) = refreshActive(language)

    fun addToActive(id: Int, language: String) {
        val dictionary = available.value[language].orEmpty().firstOrNull { it.id == id } ?: DictionaryData(id)
        active.update { it + (language to it[language].orEmpty().filterNot { added -> added.id == id } + dictionary) }
        WorkManager.getInstance(context).enqueue(addDictionaryWork(id, language))
    }

    fun removeFromActive(id: Int, language: String) {
        active.update { it + (language to it[language].orEmpty().filterNot { added -> added.id == id }) }
        WorkManager.getInstance(context).enqueue(deleteDictionaryWork(id, language))
    }

    /** Moves the user's dictionary at [fromIndex] to [toIndex]; the order is saved once the move ends. */
    suspend fun changePosition(fromIndex: Int, toIndex: Int, language: String) {
        val dictionaries = active.value[language].orEmpty().toMutableList()
        dictionaries.add(toIndex, dictionaries.removeAt(fromIndex))
        active.update { it + (language to dictionaries) }
    }

    suspend fun saveActiveOrder(language: String, ids: MutableList<Int>) {
        api.orderDictionaries(language, RequestDictionariesOrder().apply { dictionaryIds = ids }).orThrow()
    }

    private fun ResultDictionaryData.toDictionaryData() =
        DictionaryData(id, name.orEmpty(), languageTo, urlToTransform, order)
}
