package com.torritra.feature.dictionary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.DictionaryRepository
import com.torritra.core.datastore.ProfileStore
import com.torritra.core.model.language.DictionaryData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import util.ErrorReporter

/**
 * The dictionaries screen of the active language: the user's dictionaries first, then the others
 * that the language has; a dictionary is added or deleted (the pieces beside this file).
 */
@HiltViewModel
class DictionariesManageViewModel @Inject constructor(
    internal val dictionaryRepository: DictionaryRepository,
    internal val languageStore: ProfileStore,
    internal val ioDispatcher: CoroutineDispatcher,
    internal val errorReporter: ErrorReporter,
) : ViewModel() {

    /** A row of the screen: a dictionary, and whether it is one of the user's. */
    data class DictionaryItem(val dictionary: DictionaryData, val isActive: Boolean)

    val emptyState = MutableStateFlow(true)
    val isLoading = MutableStateFlow(true)
    val searchQuery = MutableStateFlow("")
    val activeDictionaries = MutableStateFlow<List<DictionaryData>>(emptyList())
    val availableDictionaries = MutableStateFlow<List<DictionaryData>>(emptyList())
    val availableLocales = MutableStateFlow<List<String>>(emptyList())
    val combinedDictionaries = MutableStateFlow<List<DictionaryItem>>(emptyList())

    init {
        viewModelScope.launch { fetchActiveDictionaries() }
        viewModelScope.launch { fetchAvailableDictionaries() }
        viewModelScope.launch { fetchAvailableLocales() }
        viewModelScope.launch { observeActiveDictionaries() }
        viewModelScope.launch { observeAvailableDictionaries() }
        viewModelScope.launch { observeAvailableLocales() }
        viewModelScope.launch(ioDispatcher) {
            updateActiveDictionaries()
            updateAvailableLocales()
            isLoading.value = false
            combinedDictionaries.value = combineDictionaries(this@DictionariesManageViewModel)
        }
    }

    /** Adds [item]'s dictionary to the user's, or deletes it from them. */
    fun toggle(item: DictionaryItem) {
        viewModelScope.launch {
            if (item.isActive) removeDictionaryFromActive(item.dictionary) else addDictionaryToActive(item.dictionary)
        }
    }

    fun move(fromIndex: Int, toIndex: Int) {
        viewModelScope.launch(ioDispatcher) { changePosition(fromIndex, toIndex) }
    }

    /** A dragged dictionary was dropped: the user's order is saved. */
    fun saveOrder() = reorderActiveDictionaries()

    companion object {
        /** The user's dictionaries, then the language's others. */
        fun combineDictionaries(viewModel: DictionariesManageViewModel): List<DictionaryItem> {
            val active = viewModel.activeDictionaries.value
            val others = viewModel.availableDictionaries.value.filter { available -> active.none { it.id == available.id } }
            return active.map { DictionaryItem(it, true) } + others.map { DictionaryItem(it, false) }
        }
    }
}
