/*
 * Describes a media source by three nullable strings, each defaulting to null.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LessonMediaSource(
    val type: String? = null,
    val name: String? = null,
    val url: String? = null
)
