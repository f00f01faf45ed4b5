/*
 * Looks up the term's tags for the current user and text, then updates the card status through the
 * token repository. Ignored uses a plain update, and every other status also passes the lesson id.
 */
package com.torritra.feature.reader

import com.torritra.core.model.status.CardStatus

internal class CardUpdateStatusAction(
    private val model: ReaderPageViewModel,
    private val status: Int,
    private val text: String,
) {
    suspend operator fun invoke() {
        // A null tags result ends the call with no update.
        model.tokenRepository.fetchTags(
            model.userSession.currentUsername(),
            text,
        )?.also { tags ->
            if (status == CardStatus.Ignored.value) {
                model.tokenRepository.updateStatus(
                    status,
                    model.userSession.currentUsername(),
                    tags.termId,
                )
            } else {
                model.tokenRepository.updateStatusWithLesson(
                    model.userSession.currentUsername(),
                    tags.termId,
                    status,
                    model.lessonId,
                )
            }
        }
    }
}
