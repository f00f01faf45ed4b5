package com.torritra.core.data.repository

import com.torritra.core.network.ApiService
import com.torritra.core.network.requests.RequestBlacklist
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update

/** The courses and lesson sources that the user hides, per language, as the server keeps them. */
@Singleton
class BlacklistRepository @Inject constructor(private val api: ApiService) {
    private val courses = MutableStateFlow<Map<String, Set<Int>>>(emptyMap())
    private val sources = MutableStateFlow<Map<String, Set<String>>>(emptyMap())

    /** The blacklisted courses' ids of [language], fetched when collecting starts, and each change. */
    fun getBlacklistedCourses(language: String): Flow<Set<Int>> =
        courses.onStart { refresh(language) }.map { it[language].orEmpty() }

    /** The blacklisted sources' names of [language], fetched when collecting starts, and each change. */
    fun getBlacklistedSources(language: String): Flow<Set<String>> =
        sources.onStart { refresh(language) }.map { it[language].orEmpty() }

    suspend fun blacklistCourse(language: String, courseId: Int) =
        update(language, "collection", "add", courseId.toString())

    suspend fun blacklistSource(language: String, source: String) = update(language, "source", "add", source)

    suspend fun removeBlacklistedCourse(language: String, courseId: Int) =
        update(language, "collection", "remove", courseId.toString())

    suspend fun removeBlacklistedSource(language: String, source: String) = update(language, "source", "remove", source)

    // The library: the same calls in the forms that its pieces make. The user and the
    // language's ids go with the code; the server knows both from the key and the code.

    suspend fun blacklistCourse(uid: Int, languageId: Int, languageCode: String, courseId: String) =
        update(languageCode, "collection", "add", courseId)

    suspend fun blacklistSource(uid: Int, languageCode: String, sourceUrl: String) = blacklistSource(languageCode, sourceUrl)

    suspend fun removeBlacklistedCourse(languageCode: String, sourceId: Int, sourceContentId: Int) =
        removeBlacklistedCourse(languageCode, sourceContentId)

    suspend fun removeBlacklistedSource(languageCode: String, sourceId: Int, courseId: String) =
        removeBlacklistedSource(languageCode, courseId)

    /** 1 while the course [courseId] of [language] is blacklisted, else 0. */
    fun observeBlacklisted(language: String, courseId: Int): Flow<Int> =
        getBlacklistedCourses(language).map { if (courseId in it) 1 else 0 }

    /** Fetches the blacklists of [languageCode] again. */
    suspend fun fetchBlacklists(language: Int, languageCode: String) = refresh(languageCode)

    fun blacklistedCourses(language: String): Flow<List<Int>> = getBlacklistedCourses(language).map { it.toList() }

    fun blacklistedSources(language: String): Flow<List<String>> = getBlacklistedSources(language).map { it.toList() }

    private suspend fun update(language: String, type: String, action: String, item: String) {
        api.updateBlacklist(language, RequestBlacklist(type, action, item))
        refresh(language)
    }

    private suspend fun refresh(language: String) {
        val blacklist = try {
            api.blacklist(language)
        } catch (e: Exception) {
            // Offline: the lists stay as they were.
            return
        }
        courses.update { it + (language to blacklist.courseBlacklist.orEmpty().mapNotNull { course -> course.id }.toSet()) }
        sources.update { it + (language to blacklist.sourceBlacklist.orEmpty().mapNotNull { source -> source.name }.toSet()) }
    }
}
