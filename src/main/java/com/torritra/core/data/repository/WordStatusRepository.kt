package com.torritra.core.data.repository

import com.torritra.core.data.domain.orThrow
import com.torritra.core.model.status.WordStatus
import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestWordsUpdate
import javax.inject.Inject
import javax.inject.Singleton

/** The status of the words of lessons: new, known or ignored. */
@Singleton
class WordStatusRepository @Inject constructor(private val api: ApiService) {
    /** Marks the request's words of its lesson as ignored. */
    suspend fun updateWordsStatus(language: String, request: RequestWordsUpdate) {
        api.ignoreWords(language, request).orThrow()
    }

    // Lesson complete (issue 14)

    /** Marks the words of [ids] known, or ignored when [status] is WordStatus.Ignored's value, in the lesson. */
    suspend fun updateWordsStatus(language: String, lessonId: Int, ids: List<Int>, status: String) {
        val request = RequestWordsUpdate().also { it.wordIds = ids; it.contentId = lessonId }
        (if (status == WordStatus.Ignored.value) api.ignoreWords(language, request) else api.knowWords(language, request)).orThrow()
    }
}
