/*
 * Finds which of the given cards occur on the page as an unbroken run of page tokens, matching the
 * card's words one at a time against the normalized page words, and emits all matched cards once
 * as a list. Each card is scanned on its own against the whole page and stops at its first
 * occurrence.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector
import com.torritra.core.common.util.normalize
import com.torritra.core.model.token.CardEntry

/**
 * Emits the cards whose words appear, in order, among the tokens of the page.
 */
internal suspend fun ReaderPageViewModel.phrasesInPage(
    collector: FlowCollector<List<CardEntry>>,
    state: PhraseData,
    tokens: Map<String, CardEntry>
) {
    // Keyed by card key, so each card appears at most once in the emitted list.
    val matchedTokens = mutableMapOf<String, CardEntry>()
    tokens.forEach { token ->
        val tokenText = token.value.text
        // Card words are split on spaces and hyphens, so "ice-cream" gives ["ice", "cream"].
        val tokenWords = tokenText.split("[ \\-]".toRegex()).run {
            // Drop trailing empty parts
            val end = indexOfLast { it.isNotEmpty() }
            if (end < 0) emptyList() else subList(0, end + 1)
        }.map { it.normalize(locale) }
        val phrases = mutableListOf<ReaderToken>()
        val builder = StringBuilder()
        var tokenWordIndex = 0
        for ((index, pageToken) in state.tokens.withIndex()) {
            val word = pageToken.text.normalize(locale)
            val wordMatches = tokenWordIndex < tokenWords.size
                    && word.equals(tokenWords[tokenWordIndex], ignoreCase = true)
            if (wordMatches) {
                phrases.add(pageToken)
                builder.append(word)
                builder.append(" ")
                tokenWordIndex++
            }
            // A run is checked only when it breaks or the page ends, so a complete run is
            // confirmed by the first page word that does not continue it.
            if (!wordMatches || index == state.tokens.size - 1) {
                val buildText = builder.toString().trim { it <= ' ' }
                // Hyphens become spaces so "ice-cream" can equal the built text "ice cream".
                val match = buildText == tokenText.replace("-", " ").normalize(locale)
                if (match) {
                    matchedTokens[token.key] = token.value
                    break
                } else {
                    builder.clear()
                    phrases.clear()
                    tokenWordIndex = 0
                    // The breaking word may start a new run: for "ice cream" on the page "ice ice
                    // cream", the second "ice" resets the run and begins it again.
                    if (!wordMatches && tokenWords.isNotEmpty()
                        && word.equals(tokenWords[0], ignoreCase = true)) {
                        phrases.add(pageToken)
                        builder.append(word)
                        builder.append(" ")
                        tokenWordIndex++
                    }
                }
            }
        }
    }
    collector.emit(matchedTokens.values.toList())
}
