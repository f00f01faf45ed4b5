package com.torritra.core.model

/** A course as a tag of a choice: its [title] and its [id] (-1 for all courses). */
data class CourseTag(val title: String?, val id: Int)
