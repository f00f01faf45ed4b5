/*
 * Looks up a card by term in the active language and, if found, either ignores it or updates its
 * status.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.status.CardStatus

internal suspend fun onCardUpdateStatus(viewModel: LessonCompleteViewModel, term: String, status: Int) {
    val card = viewModel.cardRepository.getCard(
        language = viewModel.profileStore.activeLanguage(),
        term = term,
    )
    // An unknown term leaves everything unchanged.
    if (card != null) {
        // Ignored status goes through ignoreCard; any other status is saved together with the view
        // model's extended status.
        if (status == CardStatus.Ignored.value) {
            viewModel.cardRepository.ignoreCard(
                status = status,
                languageCode = viewModel.profileStore.activeLanguage(),
                term = card.term,
            )
        } else {
            viewModel.cardRepository.updateCardStatus(
                languageCode = viewModel.profileStore.activeLanguage(),
                term = card.term,
                status = status,
                extendedStatus = viewModel.extendedStatus,
            )
        }
    }
}
