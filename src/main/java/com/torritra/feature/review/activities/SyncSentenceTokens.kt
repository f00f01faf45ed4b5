/*
 * Pairs non-empty sentence text with non-empty tokens and writes them into speakingState.
 */
package com.torritra.feature.review.activities

import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.update

// Merge the sentence text and tokens into the speaking state
internal suspend fun ReviewActivitySpeakingViewModel.syncSentenceTokens() {
    // Nothing is emitted until both flows have produced a non-empty value; after that, each change
    // to either one is paired with the latest value of the other.
    sentenceText
        .filterNot { it.isEmpty() }
        .combineTransform(sentenceTokens.filterNot { it.isEmpty() }) { text, tokens ->
            emit(text to tokens)
        }.collect { pairs ->
            speakingState.update { it.copy(text = pairs.first, tokens = pairs.second) }
        }
}
