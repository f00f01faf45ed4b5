package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

/**
 * order defaults to 0 when the JSON omits it.
 */
@JsonClass(generateAdapter = true)
data class CourseForImportEntity(
    val language: String,
    val pk: Int,
    val title: String,
    val order: Int = 0
)
