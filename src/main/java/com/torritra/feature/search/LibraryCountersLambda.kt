/*
 * Fetches counters for the given id and type pairs and hands each latest result to the view model.
 */
package com.torritra.feature.search

import kotlinx.coroutines.flow.collectLatest
import java.util.ArrayList

internal class LibraryCountersLambda(
    private val vm: SearchViewModel,
    private val counters: ArrayList<Pair<Int, String>>,
) {
    suspend fun invoke() {
        vm.libraryRepository
            .fetchCounters(counters)
            .collectLatest(LibraryCountersCollectLambda(vm)::emit)
    }
}
