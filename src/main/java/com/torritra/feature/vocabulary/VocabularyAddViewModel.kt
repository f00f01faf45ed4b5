package com.torritra.feature.vocabulary

import androidx.lifecycle.ViewModel
import com.torritra.core.data.repository.CardRepository
import com.torritra.core.model.status.CardStatus
import com.torritra.core.session.UserSessionViewModelDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The add screen: makes a card of the typed term on the server. [isAdded] turns true for a single
 * word and false for a phrase once the card is made; it stays null when the server refuses the
 * term (an empty one, or one that has a card already).
 */
@HiltViewModel
class VocabularyAddViewModel @Inject constructor(
    val repository: CardRepository,
    private val userSession: UserSessionViewModelDelegate,
) : ViewModel() {

    val term = MutableStateFlow("")
    val isAdded = MutableStateFlow<Boolean?>(null)
    val error = MutableStateFlow<String?>(null)

    suspend fun addVocabulary() {
        val text = term.value.trim()
        try {
            repository.createCard(userSession.currentLanguageCode, text, CardStatus.New.value)
            isAdded.value = !text.contains(' ')
        } catch (e: Exception) {
            error.value = e.message
        }
    }

    /** Suggestions of terms come from no service here; the typed term stays as it is. */
    fun refreshSuggestions(lemmaOnly: Boolean) = Unit
}
