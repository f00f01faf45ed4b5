/*
 * Bridges the remote API and the local course database for vocabulary, import, book challenge and
 * playlist screens. Network results are mapped into library data rows and per-language course
 * records and written through the DAO. Results are then either emitted as CourseTag or LessonTag
 * values or read back from the database. Methods that need a language either take it as an
 * argument or ask the language repository for the active code when the flow is collected. In
 * methods that persist, the write happens before anything is returned or emitted.
 */
package com.torritra.core.data.repository

import com.torritra.core.database.dao.CourseDao
import com.torritra.core.database.entity.CourseKey
import com.torritra.core.database.entity.CourseForImportEntity
import com.torritra.core.database.entity.LibraryDataEntity
import com.torritra.core.model.library.LibraryItemType
import com.torritra.core.model.vocabulary.CourseTag
import com.torritra.core.model.vocabulary.LessonTag
import com.torritra.core.network.ApiService
import com.torritra.core.network.result.ResultCourseForImport
import com.torritra.core.network.result.ResultVocabularyCourse
import javax.inject.Inject
import com.torritra.core.model.library.LibraryItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CourseRepositoryImpl @Inject constructor(
    private val dao: CourseDao,
    private val api: ApiService,
    private val languageRepository: LanguageRepository,
) : CourseRepository {

    // Vocabulary filters
    override fun getCourses(language: String): Flow<List<CourseTag?>> = flow {
        val courses = api.vocabularyCourses(language)
        // Persisting comes before the emit, so collectors receive tags only after the rows are
        // stored; if the API call or the save throws, nothing is emitted and the exception reaches
        // the collector.
        saveVocabularyCourses(courses, language)
        emit(courses.map { CourseTag(it.title, it.id) })
    }

    override fun getLessons(courseId: Int): Flow<List<LessonTag>> = flow {
        // The language is read on each collection, not when the flow is created.
        val language = languageRepository.activeLanguageCode()
        // A single request is made with the arguments shown, and a null results list becomes an
        // empty list of lessons.
        emit(api.courseLessons(language, courseId, null, 1, 200).results.orEmpty().map { LessonTag(it.title, it.id) })
    }

    // Import
    override suspend fun getCoursesForImport(language: String): List<CourseForImportEntity?> {
        // The network list is only written here; the caller gets rows read back from the DAO.
        saveCourses(api.coursesForImport(language), language)
        return dao.coursesForImport(language)
    }

    /**
     * Writes the same courses twice: as Collection-typed library data and as per-language import
     * rows.
     */
    override suspend fun saveCourses(courses: List<ResultCourseForImport>, language: String) {
        dao.upsertLibraryData(
            courses.map { course ->
                LibraryDataEntity(
                    id = course.id,
                    type = LibraryItemType.Collection.value,
                    title = course.title,
                )
            },
        )

        // The order field is the list index, so a response [A, B, C] stores orders 0, 1 and 2. A
        // null title is stored as an empty string.
        dao.replaceCoursesForImport(
            courses.mapIndexed { index, course ->
                CourseForImportEntity(
                    language = language,
                    pk = course.id,
                    title = course.title ?: "",
                    order = index,
                )
            },
        )
    }

    /**
     * Each course's own type is kept when present, otherwise Collection is used. A CourseKey row
     * then ties every course id to the given language.
     */
    override suspend fun saveVocabularyCourses(courses: List<ResultVocabularyCourse>, language: String) {
        dao.upsertLibraryData(
            courses.map { course ->
                LibraryDataEntity(
                    type = course.type ?: LibraryItemType.Collection.value,
                    id = course.id,
                    title = course.title,
                    description = course.description,
                    tags = course.tags,
                    sharedById = course.sharedById,
                    sharedByName = course.sharedByName,
                    sharedByImageUrl = course.sharedByImageUrl,
                    sharedByRole = course.sharedByRole,
                    providerId = course.providerId,
                    originalImageUrl = course.originalImageUrl,
                    providerImageUrl = course.providerImageUrl,
                    cardsCount = course.cardsCount,
                    rosesCount = course.rosesCount,
                    lessonsCount = course.lessonsCount,
                    newWordsCount = course.newWordsCount,
                    duration = course.duration,
                    level = course.level,
                    owner = course.owner,
                    price = course.price,
                    status = course.status,
                    url = course.url,
                    pos = course.pos,
                    imageUrl = course.imageUrl,
                    isAvailable = course.isAvailable,
                    providerDescription = course.providerDescription,
                )
            },
        )
        dao.insertCourseKeys(
            courses.map { course ->
                CourseKey(
                    language = language,
                    courseId = course.id,
                )
            },
        )
    }

    // Book challenges
    override suspend fun fetchCourse(courseId: Int, language: String): LibraryItem = api.course(language, courseId)

    override fun observeCollection(courseId: Int): Flow<LibraryItem> = flow {
        // Any failure from the fetch is swallowed, so the flow completes without emitting instead
        // of throwing.
        runCatching { fetchCourse(courseId, languageRepository.activeLanguageCode()) }.onSuccess { emit(it) }
    }

    override suspend fun fetchCourses(language: String, courseType: String, levelTag: String?): List<CourseTag> =
        api.bookChallengeCourses(language, courseType, levelTag).map { CourseTag(it.title, it.id) }

    // The playlists tab
    override suspend fun updateCourse(courseId: Int, language: String) {
        // Only the id, title, description and image URL come from the fetched course, and the type
        // is fixed to Collection.
        val course = fetchCourse(courseId, language)
        dao.upsertLibraryData(
            listOf(
                LibraryDataEntity(
                    id = course.id,
                    type = LibraryItemType.Collection.value,
                    title = course.title,
                    description = course.description,
                    imageUrl = course.imageUrl,
                ),
            ),
        )
    }
}
