/*
 * Adds a word's first meaning as a new card if the account may still add words, and otherwise
 * emits on limitReachedEvents.
 */
package com.torritra.feature.reader

import com.torritra.core.analytics.data.LqAnalyticsValues
import com.torritra.core.model.status.CardStatus
import kotlinx.coroutines.flow.first
import com.torritra.core.model.token.WordItem

internal class AddMeaningAction(
    private val model: ReaderPageViewModel,
    private val word: WordItem,
    private val position: Int,
    private val text: String,
) {
    suspend operator fun invoke() {
        // first() reads one account snapshot. A null wordsLimit counts as 0, so then only hasPlus
        // passes. For example, 9 used of 10 passes, but 10 of 10 does not.
        val account = model.userSession.accountFlow().first()
        // Below the TorriTra limit, or not limited at all, the meaning is added
        if (account.wordsUsed < (account.wordsLimit ?: 0) || model.userSession.hasPlus()) {
            // A word with no meanings adds nothing and emits no event.
            word.meanings.firstOrNull()?.also { meaning ->
                model.tokenRepository.addTokenMeaning(
                    courseId = position,
                    username = model.userSession.currentUsername(),
                    tokenId = word.tokenId,
                    translation = meaning,
                    status = CardStatus.New.value,
                    original = text,
                    createdLocation = LqAnalyticsValues.TorriTraCreatedLocation.Sentence.value,
                    isPhrase = false,
                )
            }
        } else {
            // tryEmit does not suspend, and its result is ignored.
            model.limitReachedEvents.tryEmit(Unit)
        }
    }
}
