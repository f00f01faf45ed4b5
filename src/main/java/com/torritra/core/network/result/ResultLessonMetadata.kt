package com.torritra.core.network.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * How a lesson was imported and split, under the server's snake_case keys.
 */
@JsonClass(generateAdapter = true)
data class ResultLessonMetadata(
    @Json(name = "import_lesson") val importLesson: String? = null,
    @Json(name = "import_method") val importMethod: String? = null,
    @Json(name = "splitting_method") val splittingMethod: String? = null,
)
