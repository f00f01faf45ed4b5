/*
 * Shelf record with two nullable pin flags, a list of library tabs, a required code, id and title,
 * and an oTitle that defaults to an empty string.
 */
package com.torritra.core.network.result

import com.torritra.core.model.library.LibraryTab
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultShelf(
    val pinned: Boolean?,
    @Json(name = "pinned_hard") val pinnedHard: Boolean?,
    val tabs: List<LibraryTab> = emptyList(),
    val code: String,
    val id: Int,
    val title: String,
    val oTitle: String? = "",
)
