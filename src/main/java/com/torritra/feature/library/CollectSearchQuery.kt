/*
 * Opens search for each query the view model emits. It marks the fragment as having requested
 * search before launching search from the host activity.
 */
package com.torritra.feature.library

import com.torritra.core.common.util.ListConverter
import kotlinx.coroutines.flow.collectLatest
import search.SearchLauncher

suspend fun LibraryFragment.collectSearchQuery() {
    viewModel.searchQueries
        .collectLatest {
            this.searchRequested = true
            val activity = requireActivity()
            ListConverter.navControllerOf(this)
            SearchLauncher.open(activity, it, null, 26)
        }
}
