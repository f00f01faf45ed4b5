package com.torritra.core.database.entity

import json.JsonClass

/**
 * title is required and non-null.
 */
@JsonClass(generateAdapter = true)
data class LessonTagEntity(
  val title: String
)
