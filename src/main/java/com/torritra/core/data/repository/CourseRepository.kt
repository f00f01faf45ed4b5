package com.torritra.core.data.repository

import com.torritra.core.database.entity.CourseForImportEntity
import com.torritra.core.model.vocabulary.CourseTag
import com.torritra.core.model.vocabulary.LessonTag
import com.torritra.core.network.result.ResultCourseForImport
import com.torritra.core.network.result.ResultVocabularyCourse
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import com.torritra.core.model.library.LibraryItem
import kotlinx.coroutines.flow.Flow

/** Courses as the library, the import choices and the vocabulary keep them. */
interface CourseRepository {
    /** The user's own courses, which an import can go to, in the order received. */
    suspend fun saveCourses(courses: List<ResultCourseForImport>, language: String)
    /** The courses that the user's cards come from. */
    suspend fun saveVocabularyCourses(courses: List<ResultVocabularyCourse>, language: String)
    /** The user's own courses in [language], fetched and stored, as an import can go to them. */
    suspend fun getCoursesForImport(language: String): List<CourseForImportEntity?>

    // Vocabulary filters
    /** The courses whose lessons hold terms of the user's cards in [language], fetched and stored. */
    fun getCourses(language: String): Flow<List<CourseTag?>>
    /** The lessons of the course [courseId] in the active language. */
    fun getLessons(courseId: Int): Flow<List<LessonTag>>

    // Book challenges
    /** The courses of [courseType] ("books" or "my_import") in [language] at [levelTag], that a book challenge can be read in. */
    suspend fun fetchCourses(language: String, courseType: String, levelTag: String?): List<CourseTag>

    /** The course of [courseId] from the server, such as the one that a lesson promotes. */
    suspend fun fetchCourse(courseId: Int, language: String): LibraryItem

    /** The course in the active language, once fetched; none when it can't be. */
    fun observeCollection(courseId: Int): Flow<LibraryItem>

    // The playlists tab
    /** Fetches the course and keeps its library row (title, description, image) up to date. */
    suspend fun updateCourse(courseId: Int, language: String)
}

@Module
@InstallIn(SingletonComponent::class)
abstract class CourseRepositoryModule {
    @Binds
    abstract fun courseRepository(repository: CourseRepositoryImpl): CourseRepository
}
