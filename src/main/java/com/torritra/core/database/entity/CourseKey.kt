package com.torritra.core.database.entity

import androidx.room.Entity

/** A course the user's vocabulary comes from, in one language. */
@Entity(tableName = "course_keys", primaryKeys = ["language", "courseId"])
data class CourseKey(
    val language: String,
    val courseId: Int,
)
