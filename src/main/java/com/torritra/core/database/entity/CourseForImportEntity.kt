/*
 * Room table row keyed by language and pk together, whose order defaults to 0.
 */
package com.torritra.core.database.entity

import androidx.room.Entity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "courses_for_import", primaryKeys = ["language", "pk"])
data class CourseForImportEntity(
    val language: String,
    val pk: Int,
    val title: String,
    val order: Int = 0
)
