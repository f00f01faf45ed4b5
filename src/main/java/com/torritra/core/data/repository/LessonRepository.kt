package com.torritra.core.data.repository

import com.torritra.core.data.domain.DataResource
import com.torritra.core.data.domain.orThrow
import com.torritra.core.database.dao.LessonDao
import com.torritra.core.model.library.LibraryItem
import com.torritra.core.model.library.Sort
import com.torritra.core.network.requests.RequestLessonUpdateSave
import com.torritra.core.network.result.Results
import com.torritra.core.network.ApiService
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Lessons: what the server keeps of the user's reading, and the lessons' audio. Lessons are stored
 * through LessonRepositoryImpl, which writes them across the DAOs in one transaction.
 */
@Singleton
class LessonRepository @Inject constructor(
    private val api: ApiService,
    private val lessonDao: LessonDao,
) {
    suspend fun completeLesson(lessonId: Int, language: String) {
        api.completeLesson(language, lessonId)
    }

    suspend fun giveRose(lessonId: Int, languageCode: String) {
        api.giveRose(languageCode, lessonId).orThrow()
    }

    /** Has the server make the lesson's audio with the voice of the app. */
    suspend fun generateAudio(lessonId: Int, language: String, app: String, voice: String): DataResource<Unit> = try {
        api.generateLessonAudio(language, lessonId, mapOf("app" to app, "voice" to voice)).orThrow()
        DataResource.success(Unit)
    } catch (e: Exception) {
        DataResource.error(e)
    }

    /** The address of the lesson's made audio; LOADING while the server still makes it. */
    suspend fun getLessonAudio(lessonId: Int, language: String): DataResource<String> = try {
        val audio = api.lessonAudio(language, lessonId)
        if (audio.pending) DataResource.loading() else DataResource.success(audio.audioUrl)
    } catch (e: Exception) {
        DataResource.error(e)
    }

    suspend fun setAudioDownloaded(language: String, lessonId: Int, isDownloaded: Boolean) =
        lessonDao.setAudioDownloaded(language, lessonId, isDownloaded)

    // Courses and their lessons (issue 10)

    suspend fun course(language: String, courseId: Int): LibraryItem = api.course(language, courseId)

    /** A page (from 1) of the course's lessons in the order of [sort]. */
    suspend fun courseLessons(language: String, courseId: Int, sort: Sort, page: Int, pageSize: Int): Results<LibraryItem> =
        api.courseLessons(language, courseId, sort.value, page, pageSize)

    /** Adds the lesson to the user's lessons. */
    suspend fun saveLesson(language: String, lessonId: Int) {
        api.saveLesson(language, RequestLessonUpdateSave().apply { this.lessonId = lessonId }).orThrow()
    }
}
