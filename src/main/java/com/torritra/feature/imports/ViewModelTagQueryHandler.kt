/*
 * Runs a tag fetch for the query through launchRequest in the view model's scope, labeled with the
 * query.
 */
package com.torritra.feature.imports

import androidx.lifecycle.viewModelScope
import concurrency.launchRequest

internal class ViewModelTagQueryHandler(
    private val viewModel: UserImportSelectionViewModel,
) {
    suspend fun handle(query: String) {
        viewModel.viewModelScope.launchRequest(viewModel.context, viewModel.requestDispatcher, "query $query") {
            FetchTags(viewModel, query).run()
        }
    }
}
