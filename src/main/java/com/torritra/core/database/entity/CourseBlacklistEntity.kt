/*
 * Plain data record with an id, a language and a title.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CourseBlacklistEntity(
    val id: Int,
    val language: String,
    val title: String,
)
