/*
 * Copies each non-empty counter list into the view model's counters flow, so an empty result keeps
 * the earlier counters.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.FlowCollector

internal class LibraryCountersCollectLambda(private val vm: SearchViewModel) : FlowCollector<List<CounterData>> {
    override suspend fun emit(value: List<CounterData>) {
        if (value.isNotEmpty()) {
            vm.countersFlow.value = value
        }
    }
}
