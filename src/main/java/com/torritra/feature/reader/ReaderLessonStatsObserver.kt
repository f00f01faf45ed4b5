/*
 * Logs a CoinsEarned lesson-engaged event for each non-null lesson state emitted, with the earned
 * coins converted to Int.
 */
package com.torritra.feature.reader

import com.torritra.core.analytics.data.modules.LessonEngagedDataType
import kotlinx.coroutines.flow.collect

internal suspend fun ReaderViewModel.observeLessonStatsCoins() {
    lessonStateFlow.collect { lessonState ->
        lessonState?.let { state ->
            logLessonEngaged(datatype = LessonEngagedDataType.CoinsEarned, data = state.coinsEarned.toInt())
        }
    }
}
