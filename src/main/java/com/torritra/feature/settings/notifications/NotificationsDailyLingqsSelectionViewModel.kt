/*
 * Lists the daily repetition counts a user can pick for one language and saves the chosen one. On
 * creation it follows the repository's stream for the language code and turns each option string
 * into a FilterItem, which reaches the screen through selectionItems. Saving a count goes through
 * the repository, then raises hasChanges.
 */
package com.torritra.feature.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.LanguageRepository
import com.torritra.core.ui.FilterItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class NotificationsDailyLingqsSelectionViewModel(
    private val languageRepository: LanguageRepository,
    private val languageCode: String,
    private val options: Array<String>,
) : ViewModel() {

    private val _items = MutableStateFlow<List<FilterItem>>(emptyList())
    /** Whether a count was saved, so that the notification settings fetch the languages again. */
    val hasChanges = MutableStateFlow(false)
    /**
     * Passes each list on unchanged and exposes the mutable state as a read-only Flow.
     */
    val selectionItems = _items.transformLatest {
        emit(it)
    }

    init {
        getLanguage()
    }

    private fun getLanguage() {
        viewModelScope.launch {
            languageRepository.observeLanguage(languageCode).collectLatest { language ->
                // An option is selected when it matches the language's current repetition count
                _items.value = options.map {
                    // With options "5","10","20" and a count of 10, only "10" is selected; a null
                    // language compares against "null", so no numeric option is selected.
                    FilterItem(1, null, it, it, it == language?.repetitionLingQs.toString())
                }
            }
        }
    }

    fun updateUpdateRepetitionLingqs(repetition: Int) {
        viewModelScope.launch {
            languageRepository.updateRepetitionLingqs(repetition, languageCode)
            // Set only after the update call returns; if it throws, the flag stays false.
            hasChanges.value = true
        }
    }
}
