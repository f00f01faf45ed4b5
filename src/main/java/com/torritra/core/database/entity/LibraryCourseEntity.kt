package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A course of the library; isSynced is set once the server holds it too. */
@Entity(tableName = "library_courses")
data class LibraryCourseEntity(
    @PrimaryKey val id: Int,
    val language: String,
    val title: String? = null,
    val isSynced: Boolean = false,
)
