package com.torritra.feature.reader.stats

import com.torritra.core.model.token.WordItem

// Default content type for the word list: every item gets none.
object AllWordsDefaultContentType : (WordItem) -> Any? {

    /**
     * Null for every word, so all rows share one content type.
     */
    override fun invoke(item: WordItem): Any? {
        return null
    }
}
