/*
 * Records a popular-meaning result in popularMeaningsState or, when none arrives, schedules saving
 * a meaning for the term.
 */
package com.torritra.feature.reader.stats

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.token.TokenMeaning
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.torritra.core.model.token.PopularMeanings

internal suspend fun LessonCompleteVocabularyViewModel.fetchPopularMeaningsWorker(
    term: String,
    result: PopularMeanings?,
) {
    if (result != null) {
        val updated = popularMeaningsState.value.toMutableMap()
        // Only the first meaning is kept; an empty list stores a default TokenMeaning(), so the
        // publisher still gives the card a meaning entry.
        val meanings = result.meanings.firstOrNull() ?: TokenMeaning()
        // Stored under the term as is, matching how readers look up card.term.
        updated[term] = meanings
        popularMeaningsState.update { updated }
    } else {
        // The language is read after the 100 ms pause and passed to a save launched in
        // viewModelScope, which a newer result does not cancel.
        delay(100)
        val localCurrentLanguageId = activeSession.currentLanguage()
        viewModelScope.launch { updatePopularMeanings(localCurrentLanguageId, term) }
    }
}
