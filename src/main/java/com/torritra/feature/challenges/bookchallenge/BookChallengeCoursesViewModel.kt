/*
 * Loads the courses shown for a book challenge whenever a course type is chosen. Course types
 * arrive as strings through selectedCourseType. The init collector passes each non-null one to
 * networkCourses. That method starts a job on the IO dispatcher through the job manager, fetches
 * courses for the active language, that type and the level tag, and stores them in _courses.
 * latestCourseType records the newest request so that results from an earlier, slower fetch are
 * dropped.
 */
package com.torritra.feature.challenges.bookchallenge

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritra.core.data.repository.CourseRepository
import com.torritra.core.data.repository.ProfileRepository
import com.torritra.core.model.vocabulary.CourseTag as Course
import dagger.hilt.android.lifecycle.HiltViewModel
import jobs.JobManager
import jobs.launchJob
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BookChallengeCoursesViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val courseRepository: CourseRepository,
    private val jobManager: JobManager,
    private val ioDispatcher: CoroutineDispatcher,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val args = BookChallengeCoursesFragmentArgs.fromSavedStateHandle(savedStateHandle)

    private val _isLoading = MutableStateFlow(false)

    /**
     * With no replay, a one-slot buffer and DROP_OLDEST, tryEmit never fails. A value emitted
     * while nothing collects is lost.
     */
    val selectedCourseType = MutableSharedFlow<String?>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    internal val _courses = MutableStateFlow<List<Course>>(emptyList())

    @Volatile
    private var latestCourseType: String? = null

    init {
        // Reload the courses whenever another course type is chosen
        viewModelScope.launch {
            selectedCourseType.filterNotNull().collectLatest { courseType ->
                networkCourses(courseType)
            }
        }
    }

    private fun networkCourses(courseType: String) {
        // Set before launching. If "books" and then "file" are chosen, the "books" job finds
        // "file" here and discards its result.
        latestCourseType = courseType
        viewModelScope.launchJob(jobManager, ioDispatcher, "networkCourses $courseType") {
            _isLoading.update { true }
            val courses = courseRepository.fetchCourses(
                profileRepository.activeLanguage,
                courseType,
                args.levelTag
            )
            if (courseType == latestCourseType) _courses.value = courses
            _isLoading.update { false }
        }
    }
}
