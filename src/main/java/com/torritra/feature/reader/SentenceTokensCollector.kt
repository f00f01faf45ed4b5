/*
 * Builds the phrase's vocabulary list and emits it once: cards with status from New to Familiar,
 * then new-status words, each deduplicated by term, ordered by where the term appears in the
 * phrase.
 */
package com.torritra.feature.reader

import com.torritra.core.model.status.CardStatus
import com.torritra.core.model.status.WordStatus
import com.torritra.core.model.token.TokenCwt
import com.torritra.core.common.util.ListConverter
import kotlinx.coroutines.flow.FlowCollector
import com.torritra.core.common.util.TextNormalizer
import com.torritra.core.model.token.CardEntry
import com.torritra.core.model.token.VocabularyEntry
import com.torritra.core.model.token.WordItem

internal suspend fun ReaderPageViewModel.emitSentenceTokens(
    collector: FlowCollector<List<VocabularyEntry>>,
    words: Map<String, WordItem>,
    cards: Map<String, CardEntry>,
    cardList: List<CardEntry>,
    phrase: PhraseData,
    cwts: Map<String, TokenCwt>
) {
    // toSet keeps first-occurrence order, and TokenOrderComparator ranks entries by that order.
    val lessonWords =
        phrase.tokens.map { TextNormalizer.normalize(it.text, locale) }.toSet()
    // Map cards come before list cards, so when both hold a term, distinctBy keeps the map's
    // entry.
    val vocab = (cards.values.toList() + cardList)
        .filter { cardItem ->
            cardItem.cardStatus >= CardStatus.New.value && cardItem.cardStatus <= CardStatus.Familiar.value
        }
        .distinctBy { cardItem -> cardItem.term }.toMutableList<VocabularyEntry>()

    val unknownWords = words.values.toList()
    unknownWords
        .filter { wordItem: WordItem -> wordItem.status == WordStatus.New.value }
        .distinctBy { wordItem: WordItem -> wordItem.term }
        .let { filtered ->
            if (cwts.isEmpty()) {
                // With no cwts, new words are added unchanged.
                vocab.addAll(filtered)
                return@let
            }
            vocab.addAll(filtered.map { wordItem: WordItem ->
                val cwt = cwts[TextNormalizer.normalize(wordItem.term, locale)]
                // A word whose normalized term has a cwt gets its parsed tags placed before its
                // own meanings, and its hint is emptied.
                if (cwt != null) {
                    val cwtTags = CwtParser.parse(cwt, cwtConfig())
                    wordItem.copy(
                        meanings = ListConverter.toList(cwtTags) + wordItem.meanings,
                        hint = ""
                    )
                } else wordItem
            })
        }

    // Terms missing from the phrase rank -1 and come first, and the stable sort keeps tied entries
    // in insertion order.
    collector.emit(
        vocab.sortedWith(TokenOrderComparator(lessonWords, locale))
    )
}
