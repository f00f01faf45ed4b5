package com.torritra.feature.reader

import kotlinx.coroutines.flow.FlowCollector

import com.torritra.core.model.token.WordItem

// Passes the latest words on whenever either combined flow emits.
internal suspend fun WordsFlowTransform(
    collector: FlowCollector<Map<String, WordItem>>,
    words: Map<String, WordItem>,
    phrase: PhraseData?,
): Unit = collector.emit(words)
