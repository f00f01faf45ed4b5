/*
 * Exposes a language's active and available dictionaries as state flows, plus a flag for whether
 * text-to-speech voices exist. Both fetch methods collect repository flows in viewModelScope and
 * write to one shared status flow, so whichever emits last sets it. The two update methods start
 * repository refreshes and send any thrown exception to an error channel instead of letting it end
 * the coroutine.
 */
package com.torritra.feature.dictionary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.domain.DataResource
import com.torritra.core.model.language.DictionaryData
import com.torritra.core.data.repository.DictionaryRepository
import com.torritra.core.data.domain.TtsVoicesUseCase
import com.torritra.core.data.repository.LocaleRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import state.updateState

@HiltViewModel
class DictionaryContentViewModel @Inject constructor(
    private val dictionaryRepository: DictionaryRepository,
    private val localeRepository: LocaleRepository,
    private val ttsVoicesUseCase: TtsVoicesUseCase,
    private val languageProvider: LanguageProvider,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    val activeDictionariesState = MutableStateFlow<List<DictionaryData>>(emptyList())
    val availableDictionaryState = MutableStateFlow<List<DictionaryData>>(emptyList())
    val statusState = MutableStateFlow(DataResource.Status.LOADING)
    /**
     * Unlimited capacity means trySend never fails for lack of room, so errors wait in the buffer
     * until a collector reads them.
     */
    val errorChannel: Channel<Exception> = Channel(Channel.UNLIMITED)
    val hasActivityState = MutableStateFlow(false)

    init {
        // Starts at construction, before any fetch call. A positive count makes the flag true: 2
        // voices gives true, 0 gives false.
        viewModelScope.launch {
            ttsVoicesUseCase(languageProvider.languageCode).collectLatest {
                updateState(it > 0, hasActivityState, null)
            }
        }
    }

    fun fetchActiveDictionaries() {
        viewModelScope.launch {
            dictionaryRepository.getActiveDictionaries(languageProvider.languageCode)
                .onStart { statusState.value = DataResource.Status.LOADING }
                .collectLatest { items ->
                    activeDictionariesState.value = items
                    // An empty list keeps the status at LOADING rather than reporting success, so
                    // an empty result and an unfinished load look the same.
                    if (items.isNotEmpty()) {
                        statusState.value = DataResource.Status.SUCCESS
                    } else {
                        statusState.value = DataResource.Status.LOADING
                    }
                }
        }
    }

    fun fetchAvailableDictionaries() {
        viewModelScope.launch {
            dictionaryRepository.getAvailableDictionaries(languageProvider.languageCode)
                .onStart { statusState.value = DataResource.Status.LOADING }
                .flowOn(ioDispatcher)
                .collectLatest { items ->
                    availableDictionaryState.value = items
                    if (items.isNotEmpty()) {
                        statusState.value = DataResource.Status.SUCCESS
                    } else {
                        statusState.value = DataResource.Status.LOADING
                    }
                }
        }
    }

    fun updateActiveDictionaries() {
        viewModelScope.launch {
            try {
                // The refreshed data is not returned here; it reaches the state flows through the
                // fetch collectors.
                dictionaryRepository.updateActiveDictionaries(languageProvider.languageCode)
            } catch (e: Exception) {
                errorChannel.trySend(e)
            }
        }
    }

    fun updateAvailableLocales() {
        viewModelScope.launch {
            try {
                localeRepository.updateAvailableLocales()
            } catch (e: Exception) {
                // Sent to the same channel as dictionary update errors, so a reader can't tell
                // which call failed.
                errorChannel.trySend(e)
            }
        }
    }
}
