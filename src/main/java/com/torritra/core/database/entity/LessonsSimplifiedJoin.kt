package com.torritra.core.database.entity

import com.squareup.moshi.JsonClass

/**
 * Only fromId is required. A missing isLocked defaults to true, not false.
 */
@JsonClass(generateAdapter = true)
data class LessonsSimplifiedJoin(
  val fromId: Int,
  val toId: Int? = null,
  val isLocked: Boolean = true
)
