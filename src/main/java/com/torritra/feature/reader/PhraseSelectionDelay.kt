/*
 * Sends a ShowPhrase event for the selected token as a new word or phrase, waiting 500 ms first in
 * sentence mode.
 */
package com.torritra.feature.reader

import com.torritra.core.model.token.TokenType
import kotlinx.coroutines.delay
import com.torritra.core.model.token.WordItem

internal suspend fun ReaderPageViewModel.showPhraseAfterDelay(
    sentenceMode: Boolean,
    selectedToken: ReaderToken,
    tokens: ArrayList<WordItem>
) {
    if (sentenceMode) {
        delay(500)
    }
    // trySend returns without suspending, so the event is dropped if the channel cannot take it.
    _sharedEvents.trySend(
        ReaderPageViewModel.ShowPhrase(
            selection = selectedToken,
            type = TokenType.NewWordOrPhraseType,
            tokens = tokens,
            null,
            false
        )
    )
}
