/*
 * Reloads lesson states each time the lesson-state flow emits true; false emissions do nothing.
 */
package com.torritra.feature.vocabulary

import kotlinx.coroutines.flow.collectLatest

internal suspend fun VocabularyViewModel.observeLessonState() =
    lessonStateFlow
        .collectLatest {
            if (it) {
                reloadLessonStates()
            }
        }
