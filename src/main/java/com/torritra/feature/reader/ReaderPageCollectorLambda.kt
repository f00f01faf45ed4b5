package com.torritra.feature.reader


import kotlinx.coroutines.flow.FlowCollector

// Emits the map and ignores the phrase data
internal suspend fun collectPhraseMap(collector: FlowCollector<Map<*, *>>, map: Map<Int, PhraseData>, phraseData: PhraseData) {
    // Emits the map unchanged; the phrase data is ignored, so identical maps emit again for every
    // phrase.
    collector.emit(map)
}
