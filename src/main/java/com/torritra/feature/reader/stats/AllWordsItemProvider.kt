/*
 * Maps a list index to a non-null value by applying itemProvider to the CardEntry at that index.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.token.CardEntry

class AllWordsItemProvider(
    private val itemProvider: (CardEntry) -> Any,
    private val items: List<CardEntry>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        val item = items[index]
        return itemProvider(item)
    }
}
