/*
 * Asks the view model's lessonState object to refresh itself.
 */
package com.torritra.feature.settings

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.refreshLessonState(viewModel: ReaderSettingsViewModel) {
    viewModel.lessonState.refresh()
}
