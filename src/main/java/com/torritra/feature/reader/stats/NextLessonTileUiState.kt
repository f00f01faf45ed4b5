/*
 * Picks the next-lesson tile state; cases are checked in order, so the first match wins.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.library.LessonInfo
import com.torritra.core.common.util.DateUtils.formatDuration

internal fun nextLessonTileUiState(
    lessonIndex: LessonIndex,
    lessonInfo: LessonInfo?,
    card: LessonCard?
) = when {
    // A card with no next lesson yields a tile with the card's title, an empty description, a
    // placeholder duration and the icon shown.
    card != null && lessonIndex.nextLesson == null -> NextLessonUiState.Tile(
        item = NextLessonTile(
            title = card.title ?: "",
            language = card.language,
            description = "",
            duration = "--:-- min",
        ),
        showIcon = true
    )

    lessonIndex.nextLesson == null -> NextLessonUiState.None
    // Each field prefers the lesson reference, then lesson info, then an empty value.
    lessonIndex.lessonReference != null || lessonInfo != null -> {
        val lesson = lessonIndex.lessonReference
        val lessonLanguageCode = lesson?.language ?: lessonInfo?.language ?: ""
        val lessonTitle = lesson?.title ?: lessonInfo?.title ?: ""
        val lessonSectionTitle = lesson?.description ?: lessonInfo?.description ?: ""
        val lessonSimpleDuration = lesson?.duration ?: lessonInfo?.duration ?: 0
        // The stored duration is multiplied by 1000 before formatting, so 90 is passed as 90000; a
        // blank result falls back to the placeholder.
        val lessonDuration = formatDuration(lessonSimpleDuration.toLong() * 1000).ifBlank { "--:-- min" }
        NextLessonUiState.Tile(
            item = NextLessonTile(
                title = lessonTitle,
                language = lessonLanguageCode,
                description = lessonSectionTitle,
                duration = lessonDuration,
            ),
            showIcon = false
        )
    }

    else -> NextLessonUiState.Loading(0)
}
