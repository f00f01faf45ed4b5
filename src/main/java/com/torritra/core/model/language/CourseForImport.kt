/*
 * Holds a course's language, pk and title, with a generated Moshi adapter.
 */
package com.torritra.core.model.language

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CourseForImport(
    val language: String,
    val pk: Int,
    val title: String
)
