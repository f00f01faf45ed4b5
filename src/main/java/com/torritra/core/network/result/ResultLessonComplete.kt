/*
 * Holds the optional list of further lessons, which defaults to null when the JSON omits it.
 */
package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultLessonComplete(
    @Json(name = "moreLessons")
    val moreLessons: List<MoreLesson>? = null
)
