/*
 * Stores a meaning for the selected token's term, refreshes the term, schedules a lesson sync and
 * updates the popup or token state. Nothing is stored when the meaning is null, either text is
 * empty, or the card already has this meaning.
 */
package com.torritra.core.token

import com.torritra.core.analytics.data.LqAnalyticsValues.TorriTraCreatedLocation
import com.torritra.core.model.token.TokenMeaning
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun TokenViewModel.insertMeaning(meaning: TokenMeaning?, tokenIndex: Int, showPopup: Boolean) {
    if (meaning == null) return

    val selectedText = uiStateToken.token.value?.term() ?: ""
    if (selectedText.isEmpty() || meaning.text.isNullOrEmpty()) {
        return
    }

    if (cardRepository.hasMeaning(
            languageCode = profileStore.activeLanguage(),
            text = selectedText,
            meaning = meaning
        )
    ) {
        return
    }

    val state = popupState
    val popupData = state.popupData

    // The created location is Sentence when the popup holds a sentence, otherwise Page.
    cardRepository.insertMeaning(
        lessonInfo.id,
        profileStore.activeLanguage(),
        selectedText,
        meaning,
        tokenIndex,
        lessonInfo.id,
        if (state.isSentence) TorriTraCreatedLocation.Sentence.value else TorriTraCreatedLocation.Page.value,
        popupData.status
    )

    refreshTerm(selectedText)

    // Sync pending lessons after a short delay.
    coroutineScope.launch {
        // This runs in a separate coroutine, so the function does not wait out the two seconds.
        delay(2000)
        syncManager.syncPendingLessonsNow()
    }

    updateTokenMeaning()

    if (showPopup) {
        switchFixedAction()
    } else {
        updateTokenState(uiStateToken.token.value)
    }
}
