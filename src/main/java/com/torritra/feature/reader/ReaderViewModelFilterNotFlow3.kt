/*
 * Exposes a state flow of phrase lists as a plain flow whose collector drops empty lists, so only
 * non-empty states reach downstream unchanged.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow


class ReaderViewModelFilterNotFlow3(private val source: MutableStateFlow<List<PhraseData>>) : Flow<List<PhraseData>> {

    override suspend fun collect(collector: FlowCollector<List<PhraseData>>) {
        source.collect(ReaderViewModelFilterNotFlow3Collector(collector))
    }
}
