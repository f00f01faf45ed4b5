package com.torritra.feature.reader

import com.torritra.core.common.util.normalize
import com.torritra.core.model.token.WordItem

// Keeps only the words that occur among the current phrase's tokens, keyed by their normalized text.
internal suspend fun WordsStateUpdater(
    fragment: ReaderPageFragment,
    words: Map<String, WordItem>,
): Unit {
    // The phrase is read from the model at update time, not from the combined flow, so it reflects
    // the latest value.
    val model = fragment.pageViewModel()
    val phraseData = model.phraseData.value
    model.wordsFlow.value = if (phraseData != null) {
        val locale = model.locale
        LinkedHashMap<String, WordItem>().also { destination ->
            for (token in phraseData.tokens) {
                // Words not found under a token's normalized text are skipped; repeated tokens
                // overwrite the same key.
                val item = words[token.text.normalize(locale)] ?: continue
                destination[item.text.normalize(locale)] = item
            }
        }
    } else {
        // Without a phrase, no words are shown.
        emptyMap()
    }
}
