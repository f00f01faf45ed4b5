/*
 * Maps the available locales to items sorted by their localized name. Locales are fetched once,
 * when the view model is created. Picking a locale saves it, and the close event fires only after
 * the save succeeds.
 */
package com.torritra.feature.dictionary

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.LanguageUtils
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.repository.LocaleRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.ProfileStore
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** The dictionary locale sheet: the locales by name; the chosen one is saved and the sheet closes. */
@HiltViewModel
class DictionariesLocaleViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val localeRepository: LocaleRepository,
    private val profileRepository: ProfileRepository,
    private val profileStore: ProfileStore,
) : ViewModel() {

    /**
     * The list is rebuilt and re-sorted on each repository emission; sorting by display name, not
     * code, keeps the list in the order the user reads.
     */
    val items: Flow<List<LocaleListItems.Item>> = localeRepository.observeAvailableLocales().map { locales ->
        locales.map { LocaleListItems.Item(it.code, LanguageUtils.languageName(context, it.code)) }.sortedBy { it.name }
    }

    private val closeEvents = mutableEventFlow<Unit>()
    val events: SharedFlow<Unit> = closeEvents

    init {
        // A failed fetch is dropped silently, and items keeps showing whatever the repository
        // already holds.
        viewModelScope.launch { runCatching { localeRepository.fetchLocales() } }
    }

    fun selectLocale(code: String) {
        viewModelScope.launch {
            // If the server call or the store update throws, nothing is emitted and the sheet
            // stays open, with no error shown.
            runCatching { saveDictionaryLocale(profileRepository, profileStore, code) }
                .onSuccess { closeEvents.emit(Unit) }
        }
    }
}

/** Makes [code] the user's first dictionary locale, on the server and in the profile store. */
suspend fun saveDictionaryLocale(profileRepository: ProfileRepository, profileStore: ProfileStore, code: String) {
    // The server is updated first; if that throws, the profile store is left unchanged.
    profileRepository.saveActiveLocale(code)
    val profile = profileStore.profile().first()
    // The chosen code moves to the front and its first earlier occurrence is removed: [de, fr, en]
    // with fr gives [fr, de, en], and with es gives [es, de, fr, en].
    profileStore.updateProfile(profile.copy(dictionaryLocales = listOf(code) + (profile.dictionaryLocales - code)))
}
