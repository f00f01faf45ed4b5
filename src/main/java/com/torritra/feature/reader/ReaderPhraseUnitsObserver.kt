/*
 * Logs a WordCount lesson-engaged event for each phrase list emitted by phrasesState.
 */
package com.torritra.feature.reader

import com.torritra.core.analytics.data.modules.LessonEngagedDataType
import kotlinx.coroutines.flow.collect

internal suspend fun ReaderViewModel.observePhraseUnits() {
    phrasesState.collect { phraseItems ->
        val count = phraseItems.fold(initial = 0) { acc, item -> acc + item.items.size }
        logLessonEngaged(datatype = LessonEngagedDataType.WordCount, data = count)
    }
}
