package com.torritra.feature.reader

import com.torritra.core.model.token.VocabularyEntry

/** Hands each of the page's item lists on to the reader, under the page's [index]. */
internal class ReaderPageFragmentCollector(private val index: Int, private val fragment: ReaderPageFragment) : suspend (List<VocabularyEntry>) -> Unit {
    override suspend fun invoke(items: List<VocabularyEntry>) = ItemsHandler(fragment, index, items)
}
