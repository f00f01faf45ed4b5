package com.torritra.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torritra.core.model.library.LibraryTab
import com.squareup.moshi.JsonClass

/**
 * A stored library shelf of one language. tabs, levels and originalTitle have defaults; pinned
 * and pinnedHard may be null.
 */
@JsonClass(generateAdapter = true)
@Entity(tableName = "library_shelves")
data class LibraryShelfEntity(
    @PrimaryKey val codeWithLanguage: String,
    val language: String,
    val pinned: Boolean?,
    val pinnedHard: Boolean?,
    val tabs: List<LibraryTab> = emptyList(),
    val code: String,
    val id: Int,
    val title: String,
    val order: Int,
    val levels: String = "",
    val originalTitle: String = "",
) {
    /** Set once the shelf is stored on the server too. */
    var isSynced: Boolean = false
}
