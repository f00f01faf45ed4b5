/*
 * Maps a list index to a content type by passing the WordItem at that index to
 * AllWordsDefaultContentType, so every index gives null.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.token.WordItem

class AllWordsItemContentType(
    private val keyFunction: AllWordsDefaultContentType,
    private val items: List<WordItem>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        val item = items[index]
        return keyFunction.invoke(item)
    }
}
