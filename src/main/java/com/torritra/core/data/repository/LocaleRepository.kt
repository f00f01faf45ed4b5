package com.torritra.core.data.repository

import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.language.DictionaryLocale
import com.torritra.core.network.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The locales that the user takes meanings in. */
@Singleton
class LocaleRepository @Inject constructor(
    private val profileStore: ProfileStore,
    private val api: ApiService,
) {
    fun observeLocales(): Flow<List<Locale>> =
        profileStore.profile().map { profile -> profile.dictionaryLocales.map { Locale.forLanguageTag(it) } }

    // The locales that meanings can be taken in: the languages that the server knows,
    // kept here once fetched.
    private val availableLocales = MutableStateFlow<List<DictionaryLocale>>(emptyList())

    fun observeAvailableLocales(): Flow<List<DictionaryLocale>> = availableLocales

    suspend fun fetchLocales() {
        availableLocales.value = api.languages().map { DictionaryLocale(it.code, it.title) }
    }

    suspend fun updateAvailableLocales() = fetchLocales()
}
