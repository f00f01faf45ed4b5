/*
 * Passes the progress store's state to ConditionChecker with the lesson-completed condition,
 * skipping consecutive duplicate states so the check runs only on changes.
 */
package com.torritra.feature.reader

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import util.ConditionChecker

internal suspend fun ReaderViewModel.observeLessonProgressCondition() {
    progressStore.observeState()
        .distinctUntilChanged()
        .collect { enabled -> ConditionChecker.check(enabled, lessonCompletedCondition, null) }
}
