package com.torritra.core.model.library

import com.squareup.moshi.JsonClass

/**
 * A library shelf and its tabs. code is required; the code also serves as the shelf's slug and
 * content type.
 */
@JsonClass(generateAdapter = true)
data class LibraryShelf(
    val pinned: Boolean = false,
    val pinnedHard: Boolean = false,
    val tabs: List<LibraryTab> = emptyList(),
    val code: String,
    val id: Int = 0,
    val title: String = "",
    val order: Int = 0,
    val originalTitle: String = "",
) {
    val slug: String get() = code

    val contentType: String get() = code

    /** The key that the shelf's selected tab is kept under. */
    val tab: String get() = code

    /** The tab that the server marks selected, or the first. */
    fun findTab(): LibraryTab = tabs.firstOrNull { it.selected == true } ?: tabs.first()
}
