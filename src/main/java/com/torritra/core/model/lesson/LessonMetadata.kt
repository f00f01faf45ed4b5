/*
 * Three nullable strings, each null by default, mapped to JSON through a generated Moshi adapter.
 */
package com.torritra.core.model.lesson

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LessonMetadata(
    val importLesson: String? = null,
    val importMethod: String? = null,
    val splittingMethod: String? = null
)
