package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import com.torritra.core.model.token.WordItem

/**
 * A factory for the array that holds the latest value of each combined source.
 */
internal class WordsCombineArrayFactory(private val sources: Array<Flow<List<WordItem>?>>) : () -> Array<List<WordItem>?> {
    /**
     * Creates an empty array with one slot per source.
     * @return An array of nulls sized to the number of sources.
     */
    override fun invoke(): Array<List<WordItem>?> {
        // One null slot per source, so slot i holds the latest list from source i.
        return arrayOfNulls<List<WordItem>?>(sources.size)
    }
}
