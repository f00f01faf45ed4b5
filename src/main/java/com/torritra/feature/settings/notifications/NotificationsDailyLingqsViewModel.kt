/*
 * Holds the daily LingQs notification settings for the language in state.code. Creating it starts
 * a repository refresh. getDailyTorritraSettings must be called to start copying the observed
 * language into the three flows. The toggle methods only call the repository and never set the
 * flows themselves.
 */
package com.torritra.feature.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.LanguageRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class NotificationsDailyLingqsViewModel(
    private val languageRepository: LanguageRepository,
    private val state: NotificationsDailyLingqsState,
) : ViewModel() {

    /**
     * These defaults stay until the first non-null language arrives.
     */
    val repetitionLingQs = MutableStateFlow(0)
    val emailNotification = MutableStateFlow(false)
    val siteNotification = MutableStateFlow(false)

    init {
        viewModelScope.launch {
            languageRepository.refresh()
        }
    }

    /**
     * Each call launches another collection that runs until the ViewModel is cleared.
     */
    fun getDailyTorritraSettings() {
        viewModelScope.launch {
            languageRepository.observeLanguage(state.code).collectLatest { language ->
                if (language != null) {
                    repetitionLingQs.value = language.repetitionLingQs
                    // Only the exact string "on" means enabled; anything else, such as "ON", reads
                    // as false.
                    emailNotification.value = language.emailLotd == "on"
                    siteNotification.value = language.siteLotd == "on"
                }
            }
        }
    }

    fun updateEmailNotification(enabled: Boolean) {
        viewModelScope.launch {
            languageRepository.updateEmailNotification(state.code, enabled)
        }
    }

    fun updateSiteNotification(enabled: Boolean) {
        viewModelScope.launch {
            languageRepository.updateSiteNotification(state.code, enabled)
        }
    }
}
