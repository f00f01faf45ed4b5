/*
 * Maps a list index to a key by passing the CardEntry at that index to AllWordsDefaultKey, so
 * every index gives null.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.token.CardEntry

class AllWordsItemKey(
    private val keyFunction: AllWordsDefaultKey,
    private val items: List<CardEntry>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        val item = items[index]
        return keyFunction.invoke(item)
    }
}
