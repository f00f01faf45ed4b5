/*
 * Summary of a lesson decoded from JSON: optional id, image, source, status and title, all null
 * when absent from the input.
 */
package com.torritra.core.network.result

import com.torritra.core.model.lesson.LessonMediaSource
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MoreLesson(
    val id: Int? = null,
    val image: String? = null,
    @Json(name = "source")
    val source: LessonMediaSource? = null,
    val status: String? = null,
    val title: String? = null
)
