/*
 * Applies a card-status change for a term: terms with a cached card are updated in place, and
 * other terms become word-status changes or new meanings.
 */
package com.torritra.feature.reader.stats

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import kotlinx.coroutines.launch

internal suspend fun LessonCompleteVocabularyViewModel.updateStatus(
    term: String,
    status: Int,
) {
    val tokenCache = tokenRepository.findCard(activeSession.currentLanguage(), term)
    if (tokenCache != null) {
        if (status == CardStatus.Ignored.value) {
            tokenRepository.markIgnored(status, activeSession.currentLanguage(), term)
        } else {
            tokenRepository.updateStatus(
                languageId = activeSession.currentLanguage(),
                searchTerm = term,
                status = status,
                lessonId = lessonId.value,
            )
        }
    } else {
        // Without a card, Ignored and Known map to their WordStatus values, and any other status
        // creates a meaning with that status through onAddMeaning, subject to the word limit; all
        // three run as launched jobs, so this returns before they finish.
        when (status) {
            CardStatus.Ignored.value -> {
                viewModelScope.launch { updateWordStatus(term, WordStatus.Ignored.value) }
                return
            }

            CardStatus.Known.value -> {
                viewModelScope.launch { updateWordStatus(term, WordStatus.Known.value) }
                return
            }

            else -> {
                viewModelScope.launch { onAddMeaning(term, status) }
            }
        }
    }
}
