/*
 * Rebuilds language filter items on each repository emission; collectLatest drops an unfinished
 * rebuild when a newer list arrives.
 */
package com.torritra.feature.imports

import android.content.Context
import kotlinx.coroutines.flow.collectLatest

internal class ViewModelCoursesLoader(
    private val viewModel: UserImportSelectionViewModel,
    private val context: Context,
) {
    suspend fun run() {
        viewModel.languageRepository.observeLanguages().collectLatest { ViewModelCoursesCollector(viewModel, context).collect(it) }
    }
}
