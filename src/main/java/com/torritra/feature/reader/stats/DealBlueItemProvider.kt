/*
 * Maps a list index to a non-null value by applying itemProvider to the WordItem at that index.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.token.WordItem

class DealBlueItemProvider(
    private val itemProvider: (WordItem) -> Any,
    private val items: List<WordItem>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        val item = items[index]
        return itemProvider(item)
    }
}
