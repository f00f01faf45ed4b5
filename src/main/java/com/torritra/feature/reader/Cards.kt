/*
 * Turns the sentence stream into a live map of cards keyed by normalized term, restarting the
 * lookup whenever a new sentence list arrives.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

import com.torritra.core.common.util.normalizeTerm
import com.torritra.core.database.entity.CardEntity as CardEntry

internal fun ReaderViewModel.cards(
    sentences: Flow<List<PhraseData>>
): Flow<Map<String, CardEntry>> =
    sentences.transformLatest { sentenceList ->
        val tokens = sentenceList.flatMap { it.tokens }
        val terms = tokens.map { it.term }
        // Cards are looked up in batches of 200 distinct terms
        val termBatches = terms.distinct().chunked(200)
        emitAll(
            combine(
                *termBatches.map { wordRepository.getCards(currentLanguageSource.getLanguageCode(), it) }.toTypedArray(),
            ) { batches ->
                batches.asList().flatten().associateBy { it.term.normalizeTerm(locale) }
            },
        )
    }
