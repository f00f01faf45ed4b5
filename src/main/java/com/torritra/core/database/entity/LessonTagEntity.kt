/*
 * Holds a single required tag title for JSON conversion.
 */
package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LessonTagEntity(
  val title: String
)
