/*
 * Walks a phrase's tokens and, for each one whose normalized text maps to a word with New status
 * and has no entry yet in cwtResult, starts a background fetch in the view model's scope. Jobs are
 * tracked in model.cwtJobs by the token's "start:end" range, so a range that already has a job is
 * not launched again.
 */
package com.torritra.feature.reader

import androidx.lifecycle.viewModelScope
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TokenCwt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.torritra.core.common.util.TextNormalizer
import com.torritra.core.model.token.WordItem

suspend fun updateCwts(
    phrase: PhraseData,
    cwtMap: Map<String, WordItem>,
    model: ReaderPageViewModel,
    cwtResult: Map<String, TokenCwt>
) {
    for (token in phrase.tokens) {
        val wordItem = cwtMap[TextNormalizer.normalize(token.text, model.locale)]
        if (wordItem != null && wordItem.status == WordStatus.New.value &&
            cwtResult[TextNormalizer.normalize(token.text, model.locale)] == null
        ) {
            val word = TextNormalizer.normalize(token.text, model.locale)
            val startIndex = token.startIndex
            val endIndex = token.endIndex
            // For example, a token spanning 4 to 9 gives the key "4:9".
            val key = "$startIndex:$endIndex"

            if (!model.cwtJobs.containsKey(key)) {
                val existingJob = model.cwtJobs[key]
                if (existingJob != null) {
                    existingJob.cancel()
                }

                val job = model.viewModelScope.launch {
                    updateTokenCwt(model, word, startIndex, endIndex, key)
                }
                model.cwtJobs[key] = job
            }
            // Spaces out the requests for consecutive new words
            delay(200L)
        }
    }
}
