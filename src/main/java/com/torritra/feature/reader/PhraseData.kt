package com.torritra.feature.reader

import com.torritra.core.model.status.WordStatus

/** A sentence of the lesson as the reader shows it: its tokens, each word with the user's status of it. */
data class PhraseData(val index: Int, val tokens: List<Token>) {
    /**
     * A word, number or mark with the space after it; [status] is null for what isn't a word.
     * [startOffset] and [endOffset] are where its text stands in the page's text.
     */
    data class Token(
        val text: String,
        val whitespace: String,
        val wordIndex: Int,
        val pageIndex: Int,
        val status: WordStatus?,
        val startOffset: Int = 0,
        val endOffset: Int = 0,
    ) {
        val paragraphIndex: Int get() = pageIndex
    }
}
