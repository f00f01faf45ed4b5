package com.torritra.core.data.repository

import com.torritra.core.model.lesson.Lesson
import com.torritra.core.network.ApiService
import javax.inject.Inject
import javax.inject.Singleton

/** Imports the user's own files as lessons, such as a book chosen as a file for a book challenge. */
@Singleton
class ImportRepository @Inject constructor(private val api: ApiService) {
    /**
     * Imports the text of [file] as a lesson [title] in a course of that title, and gives its course;
     * [url] is where it came from, if anywhere, and [importType] the file's name.
     */
    suspend fun importLesson(
        language: String,
        url: String?,
        importType: String,
        title: String,
        file: ByteArray,
        level: Int,
        tags: List<String>,
    ): Lesson? {
        val request = mapOf("title" to title, "text" to file.decodeToString(), "collectionTitle" to title, "level" to "$level", "tags" to tags) +
            listOfNotNull(url?.let { "url" to it }, "fileName" to importType)
        val item = api.importLesson(language, request)
        return Lesson(
            translation = null, newWordsCount = 0, isTaken = null, videoUrl = null, sharedByName = null,
            collectionId = item.collectionId ?: 0, collectionTitle = item.collectionTitle,
        )
    }
}
