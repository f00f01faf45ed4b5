package com.torritra.feature.reader

import com.torritra.core.model.status.WordStatus

import com.torritra.core.model.token.CardEntry
import com.torritra.core.model.token.WordItem

/**
 * Counts the page's cards and new words for the bottom button, or hides the counts.
 */
internal fun bottomButtonState(
    state: PhraseData,
    tokens: Map<String, CardEntry>,
    words: Map<String, WordItem>
): BottomButtonState =
    if (!state.showBottomCounts) {
        BottomButtonState.None
    } else {
        // tokensCount counts every card passed in, while newWordsCount counts only New items. For
        // example, 5 words with 2 New gives 2.
        BottomButtonState.Counts(
            tokensCount = tokens.size,
            newWordsCount = words.values.filter { it.status == WordStatus.New.value }.size,
        )
    }

/** What the page's bottom button shows: nothing, or the page's cards and new words. */
sealed class BottomButtonState {
    object None : BottomButtonState()
    data class Counts(val tokensCount: Int, val newWordsCount: Int) : BottomButtonState()
}
