package com.torritra.feature.reader.stats

import com.torritra.core.model.token.CardEntry

// Default content type for the card list: every item gets none.
object AllWordsDefaultKey : (CardEntry) -> Any? {

    /**
     * Returning null means no item has a distinct content type.
     */
    override fun invoke(item: CardEntry): Any? = null
}
