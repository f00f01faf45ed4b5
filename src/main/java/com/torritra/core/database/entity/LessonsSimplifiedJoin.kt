/*
 * Room table row that links a lesson id to an optional other lesson id, with a lock flag, also
 * convertible to and from JSON.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "lessons_simplified")
data class LessonsSimplifiedJoin(
  @PrimaryKey val fromId: Int,
  val toId: Int? = null,
  val isLocked: Boolean = true
) {
  /**
   * Alias for toId. As a getter with no backing field, it is not among the JSON properties.
   */
  val simplifiedId: Int? get() = toId
}
