package com.torritra.feature.imports

/** Updates the course name in the stored state. **/
internal fun UserImportAddCourseViewModel.updateCourseName(courseName: String) {
    val oldState = repository.stateFlow().value
    // Only the Course type stores a name; other types leave the state unchanged.
    when (courseType) {
        CourseType.Course -> {
            // Mutates the current state object in place and then saves it.
            oldState.name = courseName
            repository.saveState(oldState)
        }
        else -> {
        }
    }
}
