package com.torritra.core.model.vocabulary

/** A course that the user's cards come from, as the vocabulary filters list it; "All" has id -1. */
data class CourseTag(val title: String?, val id: Int)

/** A lesson of the chosen course, as the vocabulary filters list it; "All" has id -1. */
data class LessonTag(val title: String?, val id: Int)
