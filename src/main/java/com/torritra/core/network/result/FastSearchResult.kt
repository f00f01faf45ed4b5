/*
 * Holds one fast search result. Id, title, type and image URL are non-null and have no defaults,
 * while the taken flag, status and source may be null.
 */
package com.torritra.core.network.result

import com.torritra.core.model.lesson.LessonMediaSource
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FastSearchResult(
    val id: Int,
    val title: String,
    val type: String,
    val imageUrl: String,
    val isTaken: Boolean?,
    val status: String?,
    val source: LessonMediaSource?
)
