package com.torritra.core.database.entity

import com.torritra.core.model.library.LibraryTab
import com.squareup.moshi.JsonClass

/**
 * A stored library shelf of one language. tabs, levels and originalTitle have defaults; pinned
 * and pinnedHard may be null.
 */
@JsonClass(generateAdapter = true)
data class LibraryShelfEntity(
    val codeWithLanguage: String,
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
)
