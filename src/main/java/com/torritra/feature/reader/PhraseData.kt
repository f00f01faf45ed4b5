package com.torritra.feature.reader

import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TextTokenType
import com.torritra.core.model.lesson.LessonTransliteration

/** A token of a reader page, as the page's pieces name it. */
typealias ReaderToken = PhraseData.Token

/** A sentence of the lesson as the reader shows it: its tokens, each word with the user's status of it. */
data class PhraseData(val index: Int, val tokens: List<Token>, val showBottomCounts: Boolean = false) {
    /** The sentence's words, without its numbers and marks. */
    val words: List<Token> get() = tokens.filter { it.status != null }
    val items: List<Token> get() = words

    /**
     * A word, number or mark with the space after it; [status] is null for what isn't a word.
     * [startOffset] and [endOffset] are where its text stands in the page's text, and
     * [startIndex] and [endIndex] where the token (or the phrase it makes, of [type]) does.
     */
    data class Token(
        val text: String = "",
        val whitespace: String = "",
        val wordIndex: Int = 0,
        val pageIndex: Int = 0,
        val status: WordStatus? = null,
        val startOffset: Int = 0,
        val endOffset: Int = 0,
        val index: Int = wordIndex,
        val startIndex: Int = startOffset,
        val endIndex: Int = endOffset,
        val type: TextTokenType = TextTokenType.WORD,
        val transliteration: LessonTransliteration? = null,
    ) {
        /** The token's reading in the script that the settings choose; empty when none. */
        var displayTransliteration: String = ""
        val paragraphIndex: Int get() = pageIndex
        val pageNumber: Int get() = pageIndex
        val word: String get() = text
        val term: String get() = text
        /** The lesson's sentence that the token is in: each page shows one, in order. */
        val sentenceIndex: Int get() = pageIndex
        val id: Int get() = index
        val start: Int get() = startIndex
        val end: Int get() = endIndex
        /** The token's context, for its CWT: the sentence, from the page's start to this token's end. */
        val contextStart: Int get() = 0
        val contextEnd: Int get() = endIndex
    }
}
