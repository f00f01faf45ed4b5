package com.torritra.core.data.repository

import com.torritra.core.datastore.ProfileStore
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The locales that the user takes meanings in. */
@Singleton
class LocaleRepository @Inject constructor(private val profileStore: ProfileStore) {
    fun observeLocales(): Flow<List<Locale>> =
        profileStore.profile().map { profile -> profile.dictionaryLocales.map { Locale.forLanguageTag(it) } }
}
