package com.torritra.feature.reader

import jg.n_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the word map in source.a to a count of words.
 */
internal class ReaderViewModelMapFlow1(private val source: n_2) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        source.a.collect(ReaderViewModelMapCollector1(collector))
    }
}
