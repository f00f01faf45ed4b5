/*
 * Requests context translations for each page token whose word has New status, combines the
 * resulting flows and emits the merged map again each time any request emits.
 */
package com.torritra.feature.reader

import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TokenCwt
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import com.torritra.core.common.util.normalize
import com.torritra.core.model.token.WordItem

/**
 * Emits the context translations of the page's new words, keyed by normalized text.
 */
internal suspend fun ReaderPageViewModel.tokensCwts(
    collector: FlowCollector<Map<String, TokenCwt>>,
    tokens: Map<String, WordItem>,
    state: PhraseData
) {
    val newTokens = state.tokens.filter { i ->
        tokens[i.text.normalize(locale)]?.status == WordStatus.New.value
    }
    // Each occurrence is requested with its own context range; results with the same normalized
    // text collapse to one key, and the later one wins.
    val cwts = newTokens.map {
        translationRepository.tokenCwts(
            userSession.sessionToken(),
            userSession.languageCode(),
            courseId,
            it.text.normalize(locale),
            it.contextStart,
            it.contextEnd,
        )
    }
    // Missing results are skipped
    collector.emitAll(combine(cwts) { results ->
        results.toList().filterNotNull().associateBy { it.text.normalize(locale) }
    })
}
