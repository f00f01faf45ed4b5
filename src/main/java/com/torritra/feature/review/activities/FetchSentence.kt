/*
 * Loads the lesson's translation sentence into currentSentence, printing and swallowing any flow
 * error.
 */
package com.torritra.feature.review.activities

import kotlinx.coroutines.flow.catch

internal suspend fun ReviewActivitySpeakingViewModel.fetchSentence() {
    // Uses sentenceIndex minus one here, while fetchSentenceTokens passes sentenceIndex unchanged.
    lessonRepository
        .getTranslationSentence(lessonId, sentenceIndex - 1)
        .catch { it.printStackTrace() }
        .collect { sentence ->
            currentSentence.value = sentence
        }
}
