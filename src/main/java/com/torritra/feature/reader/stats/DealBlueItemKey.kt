/*
 * Maps a list index to a key by passing the WordItem at that index to DealBlueDefaultKey, so every
 * index gives null.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.token.WordItem

class DealBlueItemKey(
    private val keyFunction: DealBlueDefaultKey,
    private val items: List<WordItem>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        val item = items[index]
        return keyFunction.invoke(item)
    }
}
