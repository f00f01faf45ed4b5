package com.torritra.feature.reader.stats

import lessondata.LessonIndex
import uimodel.LessonState

/**
 * Progress of zero or less means no progress is shown.
 */
internal fun lessonUiState(
    lessonIndex: LessonIndex,
    progress: Int,
) = LessonState(
    hasTranslation = lessonIndex.hasTranslation,
    trackProgress = progress > 0
)
