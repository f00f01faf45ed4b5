/*
 * Builds the reader view of the lesson sentence from its stored tokens: one ReaderToken per text
 * token, plus two strings built side by side. The display string keeps punctuation and the plain
 * string drops it, so each word carries offsets into both. Whitespace adds a single space to both
 * strings. At the end the plain string goes to plainText, and the display string and token list
 * are published through sentenceText and sentenceTokens. When the sentence or its token list is
 * null, none of these values change.
 */
package com.torritra.feature.review.activities

import com.torritra.core.model.token.TextTokenType
import com.torritra.core.model.token.TokenFurigana
import com.torritra.core.model.token.TokenTransliteration

internal suspend fun ReviewActivitySpeakingViewModel.fetchSentenceTokens() {
    lessonRepository.getSentence(lessonId, sentenceIndex)?.tokens?.let { tokens ->
        val readerTokens = mutableListOf<ReaderToken>()
        // start is set just before each use. endDisplay and endPlain hold the running lengths of
        // the two strings, so they also give the next word's start offsets.
        var start: Int
        var endDisplay = 0
        var startPlain = 0
        var endPlain = 0
        val displayText = StringBuilder()
        val plainText = StringBuilder()
        // Get the Reader Tokens and create the sentence string
        tokens.forEach { token ->
            when {
                // Punctuation grows only the display string, so display and plain offsets drift
                // apart after the first punctuation token.
                token.punctuation != null -> {
                    val punctuation = token.punctuation
                    endDisplay += punctuation.length
                    displayText.append(punctuation)
                }
                // Any whitespace token counts as exactly one space in both strings, whatever it
                // holds.
                token.whitespace != null -> {
                    endDisplay += 1
                    endPlain += 1
                    plainText.append(" ")
                    displayText.append(" ")
                }
                else -> {
                    // A token with no punctuation, whitespace or text adds nothing. For example,
                    // tokens Hi, comma, space and you give display "Hi, you" and plain "Hi you",
                    // and you gets start 4, end 7, startPlain 3 and endPlain 6.
                    token.text?.let { text ->
                        start = endDisplay
                        startPlain = endPlain
                        endDisplay += text.length
                        endPlain += text.length
                        // The offsets are end-exclusive: end equals the display length after this
                        // word is appended.
                        readerTokens.add(
                            ReaderToken(
                                start = start,
                                end = endDisplay,
                                startPlain = startPlain,
                                endPlain = endPlain,
                                text = text,
                                index = token.index,
                                sentenceIndex = token.indexInSentence,
                                matureCardExists = false,
                                hint = "",
                                transliteration =
                                    TokenTransliteration(
                                        hiragana = token.transliteration?.hiragana,
                                        romaji = token.transliteration?.romaji,
                                        pinyin = token.transliteration?.pinyin,
                                        hant = token.transliteration?.hant,
                                        hans = token.transliteration?.hans,
                                        jyutping = token.transliteration?.jyutping,
                                        furigana =
                                            TokenFurigana(
                                                furigana = token.transliteration?.furigana?.furigana,
                                                chunk = token.transliteration?.furigana?.chunk,
                                            ),
                                        latin = token.transliteration?.latin,
                                    ),
                                type = TextTokenType.WORD,
                                wordId = token.wordId,
                            ),
                        )
                        displayText.append(text)
                        plainText.append(text)
                    }
                }
            }
        }
        // plainText is assigned before the two observable values, so it is already set when
        // observers of sentenceText or sentenceTokens react.
        this@fetchSentenceTokens.plainText = plainText.toString()
        sentenceText.value = displayText.toString()
        sentenceTokens.value = readerTokens.toList()
    }
}
