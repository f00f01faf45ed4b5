/*
 * Maps a stream of lesson ids to lesson data streams: each helper converts the id with toInt, and
 * flatMapLatest cancels the previous inner flow when a new id arrives.
 */
package com.torritra.feature.reader.stats

import com.torritra.core.model.lesson.LessonReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest

internal fun LessonCompleteViewModel.lessonById(flow: Flow<Number>): Flow<*> {
    return flow.flatMapLatest {
        lessonDataSource.observeLesson(it.toInt())
    }
}

internal fun LessonCompleteViewModel.playlistLessons(flow: Flow<Number>): Flow<List<LessonReference>> {
    return flow.flatMapLatest { lessonId ->
        playlistRepository.lessonsInPlaylist(userPreferences.activeLanguage(), lessonId.toInt())
    }
}

internal fun LessonCompleteViewModel.languageLessons(flow: Flow<Number>): Flow<*> {
    // The active language is read again for each emitted id.
    return flow.flatMapLatest { lessonId ->
        lessonDataSource.observeLessonInLanguage(userPreferences.activeLanguage(), lessonId.toInt())
    }
}
