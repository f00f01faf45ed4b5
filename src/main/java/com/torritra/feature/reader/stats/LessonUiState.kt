/*
 * Builds the lesson state; progress above zero turns on progress tracking.
 */
package com.torritra.feature.reader.stats


internal fun lessonUiState(
    lessonIndex: LessonIndex,
    progress: Int,
) = LessonState(
    hasTranslation = lessonIndex.hasTranslation,
    trackProgress = progress > 0
)
