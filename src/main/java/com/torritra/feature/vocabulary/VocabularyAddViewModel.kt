package com.torritra.feature.vocabulary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.CardRepository
import com.torritra.core.data.repository.TranslationRepository
import com.torritra.core.model.status.CardStatus
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The add screen: makes a card of the typed term on the server. [isAdded] turns true for a single
 * word and false for a phrase once the card is made; it stays null when the server refuses the
 * term (an empty one, or one that has a card already), and [error] says why.
 */
@HiltViewModel
class VocabularyAddViewModel @Inject constructor(
    val repository: CardRepository,
    val settings: UserSessionViewModelDelegate,
    private val translationRepository: TranslationRepository,
) : ViewModel() {

    val term = MutableStateFlow("")
    val isAdded = MutableStateFlow<Boolean?>(null)
    val error = MutableStateFlow<String?>(null)
    /** Whether the looked-up term has a card already. */
    val wordExistsState = MutableStateFlow(false)
    /** The meanings that users gave the looked-up term, most popular first. */
    val suggestions = MutableStateFlow<List<String>>(emptyList())

    suspend fun addVocabulary() {
        val text = term.value.trim()
        try {
            repository.createCard(settings.currentLanguageCode, text, CardStatus.New.value)
            isAdded.value = !text.contains(' ')
        } catch (e: Exception) {
            // The server's own words, such as "This field may not be blank.", where it gives them.
            error.value = (e as? HttpException)?.response()?.errorBody()?.string()
                ?.let { Regex("\"([^\"]+)\"\\s*]").find(it)?.groupValues?.get(1) } ?: e.message
        }
    }

    /**
     * Looks the typed term up on the server: whether it has a card already, and the meanings that
     * users gave it. [lemmaOnly] looks up the first word of a phrase alone.
     */
    fun refreshSuggestions(lemmaOnly: Boolean) {
        val text = term.value.trim().let { if (lemmaOnly) it.substringBefore(' ') else it }
        if (text.isEmpty()) return
        viewModelScope.launch {
            try {
                checkWordExists(this@VocabularyAddViewModel, text)
                translationRepository.saveMeaning(settings.language(), text, "")
                suggestions.value = translationRepository.popularMeanings(settings.language(), text, "").first()
                    ?.meanings.orEmpty().mapNotNull { it.text }
            } catch (e: Exception) {
                error.value = e.message
            }
        }
    }
}
