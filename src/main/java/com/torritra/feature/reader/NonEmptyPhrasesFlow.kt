/*
 * Exposes a state flow of phrase lists with empty lists filtered out; each collect subscribes
 * upstream through a NonEmptyPhrasesCollector, so empty states are not delivered.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow


class NonEmptyPhrasesFlow(private val upstream: MutableStateFlow<List<PhraseData>>) :
    Flow<List<PhraseData>> {
    override suspend fun collect(collector: FlowCollector<List<PhraseData>>) {
        upstream.collect(
            NonEmptyPhrasesCollector(collector),
        )
    }
}
