package com.torritra.core.data.repository

import com.torritra.core.model.lesson.Lesson
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/** The lessons as the screens that follow them read them: each fetched from the server and stored, through [repository]. */
class LessonDataSource @Inject constructor(val repository: LessonRepository) {
    /** The lesson in the active language. */
    fun observeLesson(lessonId: Int): Flow<Lesson> = repository.lessonFlow(lessonId)

    fun observeLessonInLanguage(language: String, lessonId: Int): Flow<Lesson> = repository.lessonInLanguage(language, lessonId)

    /** Flags the item ([itemId], a lesson or a course by [type]) of the active language as downloaded or not, for the user [userId]. */
    suspend fun setDownloaded(userId: Int, itemId: Int, isDownloaded: Boolean, type: String) =
        repository.setAudioDownloaded(repository.profileStore.activeLanguage(), itemId, isDownloaded)
}
