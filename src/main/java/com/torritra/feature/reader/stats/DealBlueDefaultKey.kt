package com.torritra.feature.reader.stats

import com.torritra.core.model.token.WordItem

// Default content type for the word list: every item gets none.
object DealBlueDefaultKey : (WordItem) -> Any? {
    /**
     * Null for every word, so no row carries a distinct key.
     */
    override fun invoke(item: WordItem): Any? {
        return null
    }
}
