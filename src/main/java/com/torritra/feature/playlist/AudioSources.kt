/*
 * Turns the lessons into player items for playlist playback, skipping hidden ones and pairing each
 * lesson with its progress entry by lesson id.
 */
package com.torritra.feature.playlist

import com.torritra.core.player.PlayerContentItem
import com.torritra.core.player.PlayerType
import com.torritra.core.player.PlayingSource
import dto.LessonDto
import dto.LessonProgressDto

internal fun CollectionPlaylistViewModel.buildAudioSources(
    lessons: List<LessonDto>,
    progress: List<LessonProgressDto?>,
): List<PlayerContentItem> {
    return lessons
        .filter { !isHiddenLesson(it.id) }
        .map { lesson ->
            val lessonProgress = progress.firstOrNull { it != null && lesson.id == it.lessonId }
            val uniqueId = lesson.id
            // Scaled by 1000, so a duration of 90 becomes 90000.
            val duration = lesson.duration * 1000
            PlayerContentItem(
                uniqueId,
                lesson.audioUrl ?: "",
                lesson.title ?: "",
                lesson.url,
                lesson.collectionTitle ?: "",
                duration,
                lesson.imageUrl ?: "",
                lessonProgress?.isDownloaded ?: false,
                lesson.collectionId,
                userSession.languageCode(),
                PlayingSource.Playlist,
                if (lesson.originalUrl == null || lesson.audioUrl != null) PlayerType.Lesson else PlayerType.Imported,
            )
        }
}
