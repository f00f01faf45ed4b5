/*
 * Stores each merged download list in the view model's downloads state as a new list copy.
 */
package com.torritra.feature.search

import com.torritra.core.model.library.LibraryItemDownload
import kotlinx.coroutines.flow.FlowCollector

internal class LibraryDownloadsStateLambda(private val vm: SearchViewModel) : FlowCollector<List<LibraryItemDownload>> {
    override suspend fun emit(value: List<LibraryItemDownload>) {
        vm.downloadsState.value = value.toList()
    }
}
