/*
 * Applies a chosen card status to the current term: it updates the cached card if one exists,
 * otherwise it turns ignored or known into a word-status update, or inserts a new meaning.
 */
package com.torritra.core.token

import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.token.CwtParser

internal suspend fun TokenViewModel.updateCardStatus(status: Int, srs: Boolean) {
    // Nothing happens when no UI state is loaded.
    val state = uiState.value ?: return
    val jsTokenMeaning = tokenCacheDao.getCard(languageCode(), state.term)

    if (jsTokenMeaning != null) {
        if (status != CardStatus.Ignored.value) {
            tokenCacheDao.updateCardStatus(languageCode(), jsTokenMeaning.id, status, args.lessonId)
        } else {
            // Ignored uses its own DAO call without the lesson id, and the card id is reported
            // afterwards.
            tokenCacheDao.updateIgnoredCardStatus(status, languageCode(), jsTokenMeaning.id)
            onCardStatusUpdated(jsTokenMeaning.id)
            if (srs) {
                addIgnoredWords(state)
            }
        }
        if (!srs) {
            refresh()
        }
    } else { // No existing term, create a new vocab meaning.
        if (status == CardStatus.Ignored.value) {
            // The srs flag is inverted when forwarded here, and likewise for showPopup below.
            updateWordKnownStatus(WordStatus.Ignored.value, srs = !srs)
            return
        } else if (status == CardStatus.Known.value) {
            updateWordKnownStatus(WordStatus.Known.value, srs = !srs)
            return
        }
        val meanings = state.meanings
        val cwt = tmpJsCwt.value?.meanings
        val systemMeaning = tokenCwt.value?.let {
            CwtParser.toMeaning(it, meaningLocale())
        }
        // Temporary cwt meanings are used only when the state has no meanings.
        val firstMeaning = meanings.firstOrNull() ?: cwt?.firstOrNull()
        // Prefer the system meaning when it is enabled and has text
        val meaning = if (includeJsCwt.value == true && !systemMeaning?.text.isNullOrEmpty()) {
            systemMeaning
        } else {
            firstMeaning
        }
        insertMeaning(meaning, status, showPopup = !srs)
    }
}
