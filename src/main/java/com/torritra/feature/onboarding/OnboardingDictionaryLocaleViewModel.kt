/*
 * Keeps the onboarding's dictionary locale page: a loading status and the available locales, which
 * the two collectors started in init receive along with the whole view model, and a languages flow
 * that turns each new locale list into list items. Choosing a locale saves it through
 * saveDictionaryLocale and then emits its code on selected, which tells the page to go on.
 */
package com.torritra.feature.onboarding

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.common.util.mutableEventFlow
import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.repository.LocaleRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.language.DictionaryLocale
import com.torritra.feature.dictionary.LocaleListItems
import com.torritra.feature.dictionary.saveDictionaryLocale
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * The onboarding's dictionary locale page: the locales that meanings can be taken in, by name
 * (loaded and collected by the pieces beside this file); the chosen one is saved.
 */
@HiltViewModel
class OnboardingDictionaryLocaleViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    internal val localeRepository: LocaleRepository,
    private val profileRepository: ProfileRepository,
    private val profileStore: ProfileStore,
) : ViewModel() {

    val status = MutableStateFlow(DataResource.Status.LOADING)
    val availableLocales = MutableStateFlow<List<DictionaryLocale>>(emptyList())

    /**
     * transformLatest cancels any item building still running for an older list as soon as a newer
     * list arrives, so only the latest list's items reach the adapter.
     */
    val languages: Flow<List<LocaleListItems.Item>> =
        availableLocales.transformLatest { AdapterItemsCollector(this@OnboardingDictionaryLocaleViewModel)(this, it) }

    private val selectedEvents = mutableEventFlow<String>()
    /** The locale just saved; the page goes on. */
    val selected: SharedFlow<String> = selectedEvents

    init {
        // The two collectors run side by side in viewModelScope. Neither waits for the other, and
        // both end when the view model is cleared.
        viewModelScope.launch { ObservableLocalesCollector(this@OnboardingDictionaryLocaleViewModel)() }
        viewModelScope.launch { LocaleLoader(this@OnboardingDictionaryLocaleViewModel)() }
    }

    fun selectLocale(code: String) {
        viewModelScope.launch {
            // runCatching drops any failure of the save, so the code below is emitted whether or
            // not the locale was stored.
            runCatching { saveDictionaryLocale(profileRepository, profileStore, code) }
            selectedEvents.emit(code)
        }
    }
}

/** The locale list of the onboarding's page. */
class ChooseDictionaryLanguageAdapter(clickListener: (String) -> Unit) :
    com.torritra.feature.dictionary.LocaleListAdapter(clickListener)
