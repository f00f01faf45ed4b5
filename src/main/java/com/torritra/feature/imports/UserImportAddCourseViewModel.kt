package com.torritra.feature.imports

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The kinds of course that the add course sheet makes. */
enum class CourseType { Course }

/** The add course sheet: the name typed becomes the import's course. */
@HiltViewModel
class UserImportAddCourseViewModel @Inject constructor(val repository: ImportStore) : ViewModel() {
    val courseType = CourseType.Course
}
