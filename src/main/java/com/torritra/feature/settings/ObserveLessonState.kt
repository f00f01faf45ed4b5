/*
 * Copies each non-null lessonStatesChange emission into lessonStates; nulls are skipped, so the
 * last known states remain.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.observeLessonState(viewModel: ReaderSettingsViewModel) {
    viewModel.lessonStatesChange.collectLatest { states ->
        if (states != null) {
            viewModel.lessonStates.value = states
        }
    }
}
