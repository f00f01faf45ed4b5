/*
 * Copies every non-null list from the lesson state into the selection items, collecting until the
 * scope is cancelled.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.syncLessonState(viewModel: SettingsSelectionViewModel) {
    viewModel.lessonState.collectLatest { list ->
        if (list != null) {
            viewModel.selectionItems.value = list
        }
    }
}
