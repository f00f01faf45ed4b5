/*
 * Emits a FirstTorriTra tooltip for the current token when its normalized word has a card entry,
 * and otherwise for the first page token that has one; with no current token, nothing is emitted.
 */
package com.torritra.feature.reader

import com.torritra.core.common.util.TextNormalizer
import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.model.token.CardEntry
import kotlin.Pair

internal fun ReaderPageViewModel.showFirstTorritra(words: Map<String, CardEntry>) {
    // Missing page data gives an empty list, so the fallback then emits nothing.
    val tokens = phraseData.value?.tokens ?: emptyList()
    currentToken?.let {
        val normalizedWord = TextNormalizer.normalize(it.word, locale)
        if (words[normalizedWord] == null) {
            // Fall back to the first token on the page that already has a card
            tokens.firstOrNull { w ->
                val otherWord = TextNormalizer.normalize(w.word, locale)
                words[otherWord] != null
            }?.let { t -> firstTorritraTooltip.tryEmit(Pair(t, TooltipStep.FirstTorriTra)) }
        } else {
            firstTorritraTooltip.tryEmit(Pair(it, TooltipStep.FirstTorriTra))
        }
    }
}
