package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import com.torritra.core.common.util.TextNormalizer

import com.torritra.core.model.token.WordItem

// Passes the latest words on whenever either combined flow emits.
internal suspend fun WordsFlowTransform(
    collector: FlowCollector<Map<String, WordItem>>,
    words: Map<String, WordItem>,
    phrase: PhraseData?,
): Unit = collector.emit(words)

// Looks up the distinct words of all phrases in chunks of 200 and emits the merged results keyed by normalized text.
internal suspend fun ReaderViewModel.wordsFlow(
    flowCollector: FlowCollector<Map<String, WordItem>>,
    phrases: List<PhraseData>,
) {
    // combine waits until every chunk lookup has emitted once, then re-emits the whole merged map
    // whenever any chunk changes. With no words there are no flows, and combine completes without
    // emitting.
    flowCollector.emitAll(
        combine(
            phrases
                .flatMap { it.tokens }
                .map { it.word }
                .distinct()
                .chunked(200)
                .map { wordsChunk ->
                    wordRepository.lookup(
                        course = lessonRepository.currentCourse(),
                        words = wordsChunk,
                    )
                }
        ) {
            // Chunk results are flattened in chunk order, so a later chunk overrides an earlier
            // one on the same key.
            it
                .flatMap { it }
                .associateByTo(destination = mutableMapOf()) {
                    // Words whose normalized text is the same collapse to one key, and the last
                    // one found wins.
                    TextNormalizer.normalize(text = it.text, locale = locale)
                }
        }
    )
}
