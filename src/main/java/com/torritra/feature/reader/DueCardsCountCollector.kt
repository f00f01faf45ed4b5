/*
 * Turns each emitted map of card entries into a count of entries whose due date is before the view
 * model's current date and whose status is below Known, and emits that count.
 */
package com.torritra.feature.reader

import com.torritra.core.model.status.CardStatus
import com.torritra.core.database.entity.CardEntity as CardEntry
import kotlinx.coroutines.flow.FlowCollector

internal class DueCardsCountCollector<T>(
    private val collector: FlowCollector<Int>,
    private val viewModel: ReaderViewModel
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit(
            (value as Map<String, CardEntry>).map { it.value }.filter { entry ->
                entry.dueDate?.let {
                    // A null due date makes this expression null, so that entry is left out of the
                    // count.
                    it < viewModel.currentDate
                } == true &&
                    entry.status < CardStatus.Known.value
            }.size
        )
    }
}
