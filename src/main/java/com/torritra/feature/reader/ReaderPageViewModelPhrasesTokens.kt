/*
 * Finds every occurrence of each card on the page as a run of consecutive page tokens and turns it
 * into a PHRASE token spanning from the run's first to its last page token. Only phrases with a
 * space or hyphen are kept, numbered in the order they were produced (card by card, then page
 * order). Each kept phrase is then given the phraseState tokens that matchesToken ties to it.
 */
package com.torritra.feature.reader

import com.torritra.core.model.token.TextTokenType
import com.torritra.core.common.util.normalize
import com.torritra.core.model.token.CardEntry

/**
 * Builds a phrase token for every run of page tokens that spells out a card, and pairs each
 * multi-word phrase with the page tokens that belong to it.
 */
internal fun ReaderPageViewModel.phrasesTokens(
    state: PhraseData,
    tokens: Map<String, CardEntry>
): List<IndexedPhrase> {
    // Collects the matches of all cards; unlike phrasesInPage, the scan goes on after a match, so
    // each repeated occurrence yields its own token.
    val phraseTokens = mutableListOf<ReaderToken>()
    tokens.values.toList().forEach { token ->
        val tokenText = token.text
        val tokenWords = tokenText.split("[ \\-]".toRegex()).run {
            // Drop trailing empty parts
            val end = indexOfLast { it.isNotEmpty() }
            if (end < 0) emptyList() else subList(0, end + 1)
        }.map { it.normalize(locale) }
        val phrases = mutableListOf<ReaderToken>()
        val builder = StringBuilder()
        var tokenWordIndex = 0
        state.tokens.forEach { pageToken ->
            val word = pageToken.text.normalize(locale)
            if (tokenWordIndex < tokenWords.size) {
                if (word.equals(tokenWords[tokenWordIndex], ignoreCase = true)) {
                    phrases.add(pageToken)
                    builder.append(word)
                    builder.append(" ")
                    tokenWordIndex++
                } else {
                    builder.clear()
                    phrases.clear()
                    tokenWordIndex = 0
                    // The breaking word can restart the run: for "ice cream" on the page "ice ice
                    // cream", the phrase starts at the second "ice".
                    if (word.equals(tokenWords[0], ignoreCase = true)) {
                        phrases.add(pageToken)
                        builder.append(word)
                        builder.append(" ")
                        tokenWordIndex++
                    }
                }
            }
            // Checked after every page token, so a run matches as soon as its last word is added,
            // with no trailing token needed.
            val buildText = builder.toString().trim { it <= ' ' }
            val match = buildText == tokenText.replace("-", " ").normalize(locale)
            if (match) {
                phraseTokens.add(
                    ReaderToken(
                        index = phrases.first().index,
                        text = token.text.normalize(locale),
                        startIndex = phrases.first().startIndex,
                        endIndex = phrases.last().endIndex,
                        type = TextTokenType.PHRASE
                    )
                )
                // Reset so the same card can be found again further down the page.
                builder.clear()
                phrases.clear()
                tokenWordIndex = 0
            }
        }
    }

    // Remove single words
    val indexedPhrases = phraseTokens.filter { it.text.trim().contains(" ") || it.text.trim().contains("-") }.mapIndexed { index, phraseToken -> IndexedPhrase(phraseToken, pageIndex = index) }
    // Fill in the words of all matching phrases
    indexedPhrases.forEach { phrase ->
        val phraseTokensMap = mutableMapOf<String, ReaderToken>()
        val phraseTokensList = mutableListOf<ReaderToken>()
        // Words come from the current phraseState, not the passed state; if there is none, the
        // phrase gets an empty list and map.
        phraseState.value?.tokens?.forEach { word ->
            if (matchesToken(phrase.phrase, word)) {
                // The map keeps one token per text, the last one matched, while the list keeps
                // every match in phraseState order.
                phraseTokensMap[word.text] = word
                phraseTokensList.add(word)
            }
        }
        phrase.tokens = phraseTokensList
        phrase.tokenMap = phraseTokensMap
    }

    return indexedPhrases
}
