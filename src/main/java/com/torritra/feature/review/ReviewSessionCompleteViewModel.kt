/*
 * Builds a finished session's results rows from its cards and per-pk answer counts, replacing the
 * whole list on each call.
 */
package com.torritra.feature.review

import androidx.lifecycle.ViewModel
import com.torritra.core.network.result.ResultVocabularyCard
import com.torritra.feature.review.ReviewSessionCompleteAdapter.AdapterItem
import kotlinx.coroutines.flow.MutableStateFlow

/** The finished session's results: right answers of all, then each term with its counts. */
class ReviewSessionCompleteViewModel : ViewModel() {
    val items = MutableStateFlow<List<AdapterItem>>(emptyList())

    fun fetchCards(cards: List<ResultVocabularyCard>, timesCorrect: Map<Int, Int>, timesIncorrect: Map<Int, Int>) {
        // A card asked in several activities keeps one pk, so it gets one row whose counts cover
        // all its activities.
        val terms = cards.distinctBy { it.pk }.map { card ->
            AdapterItem.TermStudied(
                TagsResult(card.term, card.hints.mapNotNull { it.text }, card.status, card.extendedStatus),
                timesCorrect[card.pk] ?: 0,
                timesIncorrect[card.pk] ?: 0,
            )
        }
        // For example, correct {7:2, 9:1} and incorrect {9:1} give a header of 3 right out of 4.
        items.value = listOf(AdapterItem.Header(timesCorrect.values.sum(), timesCorrect.values.sum() + timesIncorrect.values.sum())) +
            AdapterItem.Title() + terms
    }
}
