/*
 * Holds a lesson media source as three nullable strings for Moshi JSON mapping.
 */
package com.torritra.core.model.library

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LessonMediaSource(
    val type: String?,
    val name: String?,
    val url: String?
)
