/*
 * Emits a new mutable list holding the given cards to this collector.
 */
package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <T> FlowCollector<List<T>>.combineCards(cards: List<T>) {
    emit(cards.toMutableList())
}
