package com.torritra.core.database.entity

import androidx.room.Entity

/**
 * An item (lesson or course, by type) as a library listing holds it: for one language, query,
 * shelf and page, or as a lesson of the course courseId.
 */
@Entity(tableName = "library", primaryKeys = ["language", "query", "shelfId", "id", "type"])
data class LibraryEntity(
    val id: Int,
    val type: String,
    val language: String,
    val shelfId: Int = 0,
    val page: Int = 0,
    val query: String = "",
    val courseId: Int = 0,
    val title: String? = null,
    val slug: String? = null,
    val value: String? = null,
    val state: Boolean = false,
)
